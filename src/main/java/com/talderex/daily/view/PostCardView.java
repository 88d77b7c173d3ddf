/*
 * Renders one Post as a vertical card in a list. Construction inflates the card layout, binds the
 * child views, reads an optional list-type attribute and applies the per-type limits: intro line
 * count, thumbnail size, and whether read and column marks apply. setPost fills the column tag and
 * title, then picks one of four body layouts from the post's displayStyle by switching the text,
 * thumbnail, large-image and image-row groups between VISIBLE and GONE. Large images are sized
 * from the card's measured width, or from the screen width before the first measure. showReadMark
 * restyles the title and intro for the read state using the hosting activity's theme colours.
 */
package com.talderex.daily.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.api.model.ImageBox;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.app.BaseThemedActivity;
import com.talderex.daily.theme.ThemeValues;
import com.talderex.daily.util.ImageUtils;
import com.mcxiaoke.next.utils.ViewUtils;
import com.mcxiaoke.next.utils.StringUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class PostCardView extends LinearLayout {

    public static final String TAG = PostCardView.class.getSimpleName();

    public static final boolean DEBUG = false;

    /**
     * List kinds, read from the first attribute of PostCardViewStyle and mapped by applyType to
     * line limits, thumbnail size and mark flags.
     */
    public static final int LIST_TYPE_CURRENT = 0;
    public static final int LIST_TYPE_PAST = 1;
    public static final int LIST_TYPE_LIKE = 2;
    public static final int LIST_TYPE_COLUMN = 3;
    public static final int LIST_TYPE_PROFILE = 4;
    public static final int LIST_TYPE_SEARCH = 5;


    /**
     * Caps a large image's height as a fraction of the display width; for example, a 1000px wide
     * slot allows at most 700px of height.
     */
    private static final float IMAGE_HEIGHT_SCALE_FACTOR = 0.7f;


    @Bind(R.id.post_header_info)
    ViewGroup mInfoGroup;

    @Bind(R.id.post_header_tag)
    TextView mInfoTagView;

    @Bind(R.id.post_header_flag_icon)
    ImageView mReadMarkIconView;

    @Bind(R.id.post_header_flag)
    View mReadMarkView;

    @Bind(R.id.post_header)
    ViewGroup mHeaderGroup;

    @Bind(R.id.post_header_title)
    TextView mHeaderTitleView;

    @Bind(R.id.post_content)
    ViewGroup mContentGroup;

    @Bind(R.id.post_content_text)
    TextView mContentTextView;

    @Bind(R.id.post_content_thumb)
    ImageView mContentThumbView;

    @Bind(R.id.post_image_large)
    ViewGroup mImageLargeGroup;

    @Bind(R.id.post_image_image)
    ImageView mImageImageView;

    @Bind(R.id.post_image_list)
    ViewGroup mImageListGroup;

    private Context mContext;

    private LayoutInflater mInflater;

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Pixel offset subtracted from the available width when sizing the large image in
     * displayImage.
     */
    private int mDislocationBetweenShadowImage;

    /**
     * A 16dp margin, counted on both sides when the card has not been measured yet.
     */
    private int mPadding;

    /**
     * Set only during construction, so applyType runs once per card and the list kind cannot
     * change afterwards.
     */
    private int mType = LIST_TYPE_CURRENT;

    private Resources mResources;

    private Post mPost;

    /**
     * Written by applyType. mNeedReadMark gates the bold unread styling in showReadMark, and
     * mNeedColumnMark gates the column tag in updateColumn.
     */
    private boolean mNeedReadMark;
    private boolean mNeedColumnMark;

    public PostCardView(Context context) {
        super(context);
        setUp(context, null);
    }

    public PostCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context, attrs);
    }

    /**
     * The order matters: the layout must be inflated before ButterKnife.bind can find its
     * children, and binding must finish before applyType touches mContentTextView and
     * mContentThumbView.
     */
    private void setUp(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mContext = context;
        mResources = getResources();
        MainApp app = MainApp.get(context);
        mScreenWidth = app.getScreenWidth();
        mScreenHeight = app.getScreenHeight();
        mPadding = mResources.getDimensionPixelSize(R.dimen.margin_16dp);
        mDislocationBetweenShadowImage = mResources.getDimensionPixelOffset(R.dimen.post_card_image_dislocation);
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.cv_post_card, this);
        ButterKnife.bind(this);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PostCardViewStyle);
            // Index 0 is the first attribute declared in PostCardViewStyle; without it the card
            // stays on LIST_TYPE_CURRENT.
            mType = typedArray.getInt(0, LIST_TYPE_CURRENT);
            typedArray.recycle();
        }
        applyType();
    }

    /**
     * The current list gets 6 intro lines and a 144dp thumbnail. Every other list, unknown values
     * included, gets 3 lines and 72dp. The like list turns off the read mark and the column list
     * turns off the column tag.
     */
    private void applyType() {
        int maxLines;
        int thumbSize;
        switch (mType) {
            case LIST_TYPE_CURRENT:
                maxLines = 6;
                thumbSize = mResources.getDimensionPixelSize(R.dimen.image_144dp);
                mNeedReadMark = true;
                mNeedColumnMark = true;
                break;
            case LIST_TYPE_PAST:
                maxLines = 3;
                thumbSize = mResources.getDimensionPixelSize(R.dimen.image_72dp);
                mNeedReadMark = true;
                mNeedColumnMark = true;
                break;
            case LIST_TYPE_LIKE:
                maxLines = 3;
                thumbSize = mResources.getDimensionPixelSize(R.dimen.image_72dp);
                mNeedReadMark = false;
                mNeedColumnMark = true;
                break;
            case LIST_TYPE_COLUMN:
                maxLines = 3;
                thumbSize = mResources.getDimensionPixelSize(R.dimen.image_72dp);
                mNeedReadMark = true;
                mNeedColumnMark = false;
                break;
            case LIST_TYPE_PROFILE:
                maxLines = 3;
                thumbSize = mResources.getDimensionPixelSize(R.dimen.image_72dp);
                mNeedReadMark = true;
                mNeedColumnMark = true;
                break;
            case LIST_TYPE_SEARCH:
                maxLines = 3;
                thumbSize = mResources.getDimensionPixelSize(R.dimen.image_72dp);
                mNeedReadMark = true;
                mNeedColumnMark = true;
                break;
            default:
                maxLines = 3;
                thumbSize = mResources.getDimensionPixelSize(R.dimen.image_72dp);
                mNeedReadMark = true;
                mNeedColumnMark = true;
                break;
        }
        mContentTextView.setMaxLines(maxLines);
        // Edits the thumbnail's existing layout params in place, so it relies on inflation having
        // already given the view params.
        ViewGroup.LayoutParams params = mContentThumbView.getLayoutParams();
        params.width = thumbSize;
        params.height = thumbSize;
        mContentThumbView.setLayoutParams(params);
    }

    /**
     * A null post hides the whole card, which keeps its previous contents. Otherwise header parts
     * are filled before the body layout is chosen.
     */
    public void setPost(Post post) {
        if (post == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mPost = post;

            updateColumn(post);
            updateHeader(post);
            setHeaderVisible(true);

            // Only the current list uses the large variants: a full-width image for 10003 and a
            // row with intro text for 10004.
            boolean largeStyle = mType == LIST_TYPE_CURRENT;
            // 10001: text only, 10003: image only, 10004: image list, others: text with thumb
            switch (post.displayStyle) {
                case 10001:
                    showTextOnly(post);
                    break;
                // On any list other than the current one, an image-only post falls back to the
                // thumbnail row without intro text.
                case 10003:
                    if (largeStyle) {
                        showImageOnly(post);
                    } else {
                        showImageList(post, false);
                    }
                    break;
                case 10004:
                    showImageList(post, largeStyle);
                    break;
                default:
                    showTextWithThumb(post);
                    break;
            }
        }
    }

    /**
     * The mark applies only when this list kind wants read marks and the post is unread. The flag
     * view is hidden in every case, so read state shows only through typeface and colour.
     */
    public void showReadMark(boolean read) {
        boolean needMark = mNeedReadMark && !read;
        setViewVisible(mReadMarkView, false);
        mHeaderTitleView.setTypeface(null, needMark ? Typeface.BOLD : Typeface.NORMAL);
        Context context = getContext();
        // Colours change only inside a BaseThemedActivity; in any other context the text keeps its
        // existing colours and only the typeface changes.
        if (context instanceof BaseThemedActivity) {
            ThemeValues themeValues = ((BaseThemedActivity) context).getThemeValues();
            mHeaderTitleView.setTextColor(needMark ? themeValues.textColorTitleNotRead : themeValues.textColorTitleRead);
            mContentTextView.setTextColor(needMark ? themeValues.textColorContentNotRead : themeValues.textColorContentRead);
        }
    }

    public void showColumnMark(boolean needMark) {
    }


    private void showTextOnly(Post post) {
        setImageVisible(false);
        setImageListVisible(false);
        setThumbVisible(false);
        setContentVisible(true);
        updateContent(post);
    }

    private void showTextWithThumb(Post post) {
        setImageVisible(false);
        setImageListVisible(false);
        setThumbVisible(true);
        setContentVisible(true);
        updateContent(post);
        updateThumb(post);
    }

    private void showImageOnly(Post post) {
        setImageListVisible(false);
        setContentVisible(false);
        setImageVisible(true);
        updateImage(post);
    }

    /**
     * The intro text is written even when needText is false; only the content group is hidden in
     * that case.
     */
    private void showImageList(Post post, boolean needText) {
        setImageVisible(false);
        setThumbVisible(false);
        setContentVisible(needText);
        setImageListVisible(true);
        updateContent(post);
        updateImageList(post);
    }

    /**
     * The tag shows only when this list allows it and the post has a column whose id is above 1,
     * so a column with id 1 never gets a tag. Otherwise the text is cleared so a reused card shows
     * no stale name.
     */
    private void updateColumn(Post post) {
        boolean needColumnTag = mNeedColumnMark && post.column != null && post.column.id > 1;
        if (needColumnTag) {
            mInfoTagView.setText(post.column.name);
            setViewVisible(mInfoTagView, true);
        } else {
            mInfoTagView.setText(null);
            setViewVisible(mInfoTagView, false);
        }
    }

    private void updateHeader(Post post) {
        // Editor-choice marks appear only on the current list.
        boolean isEditorChoice = post.isEditorChoice && mType == LIST_TYPE_CURRENT;
        SpannableStringBuilder ssb = new SpannableStringBuilder(post.title);
        if (isEditorChoice) {
            // The title is followed by a space, a one-character span drawn as the mark, and
            // another space.
            ssb.append(" ");
            Drawable drawable = getResources().getDrawable(R.drawable.editor_choice_mark);
            int iw = drawable.getIntrinsicWidth();
            int ih = drawable.getIntrinsicHeight();
            // Bounds are set to the drawable's intrinsic size because ImageSpan measures the
            // drawable by its bounds.
            drawable.setBounds(0, 0, iw, ih);

            ImageSpan imageSpan = new CustomImageSpan(drawable);
            SpannableString ss = new SpannableString(" ");
            ss.setSpan(imageSpan, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
            ssb.append(" ");
        }
        mHeaderTitleView.setText(ssb);

    }

    private void updateContent(Post post) {
        mContentTextView.setText(post.intro);
    }

    /**
     * Uses the medium image of the first thumb. With no thumbs or an empty URL, the thumbnail view
     * is left as it was.
     */
    private void updateThumb(Post post) {
        if (post.thumbs == null || post.thumbs.isEmpty()) {
            return;
        }
        ImageBox.Image thumb = post.thumbs.get(0).medium;
        if (StringUtils.isNotEmpty(thumb.url)) {
            ImageUtils.displayImage(thumb.url, mContentThumbView, ImageUtils.getSquareOptions());
        }
    }

    /**
     * Passes the first thumb's medium image to displayImage, which sizes the view before loading.
     */
    private void updateImage(Post post) {
        List<ImageBox> images = post.thumbs;
        if (images == null || images.isEmpty()) {
            return;
        }
        ImageBox.Image image = post.thumbs.get(0).medium;
        displayImage(image, mImageImageView);
    }


    private void updateImageList(Post post) {
        List<ImageBox> images = post.thumbs;
        // A reused card drops the previous post's images first.
        mImageListGroup.removeAllViews();
        if (images == null || images.isEmpty()) {
            return;
        }
        // Only three or more thumbs fill the row, and only the first three are shown. Fewer leaves
        // the row empty.
        if (images.size() >= 3) {
            // Inflated without a parent and then added to mImageListGroup as one child.
            ViewGroup imagesGroup = (ViewGroup) mInflater.inflate(
                    R.layout.lt_post_card_image_list_boxes, null);

            final ImageView[] iv = new ImageView[]{
                    ButterKnife.findById(imagesGroup, R.id.post_image_list_image1),
                    ButterKnife.findById(imagesGroup, R.id.post_image_list_image2),
                    ButterKnife.findById(imagesGroup, R.id.post_image_list_image3)
            };

            mImageListGroup.addView(imagesGroup);
            // The loop runs three times, reading thumbs 0 to 2, which is safe under the size >= 3
            // guard.
            for (int i = 0; i < iv.length; i++) {
                ImageBox.Image image = images.get(i).medium;
                ImageUtils.displayImage(image.url, iv[i], ImageUtils.getRectOptions());
            }

        }


    }


    private void setHeaderVisible(boolean visible) {
        setViewVisible(mHeaderGroup, visible);
    }

    private void setContentVisible(boolean visible) {
        setViewVisible(mContentGroup, visible);
    }

    private void setThumbVisible(boolean visible) {
        setViewVisible(mContentThumbView, visible);
    }

    private void setImageVisible(boolean visible) {
        setViewVisible(mImageLargeGroup, visible);
    }

    /**
     * Hiding the row also removes its children, so a hidden row holds no views.
     */
    private void setImageListVisible(boolean visible) {
        setViewVisible(mImageListGroup, visible);
        if (!visible) {
            mImageListGroup.removeAllViews();
        }
    }

    /**
     * GONE also removes the view from layout, so hidden groups take no space.
     */
    private static void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? VISIBLE : GONE);
    }


    /**
     * Strips HTML from the content, treating null as empty, cuts the text to 100 characters and
     * replaces line breaks.
     */
    private static String getAbstract(String content) {
        String result = StringUtils.safeSubString(Html.fromHtml(content == null ? "" : content)
                .toString(), 100);
        return StringUtils.replaceLineBreaks(result);
    }

    /**
     * An empty URL shows the placeholder and skips sizing. Otherwise the width is the measured
     * width minus the offset, or before measurement the screen width minus both margins and the
     * offset. Height follows the image's aspect ratio, capped at 0.7 of the width. For example,
     * with a width of 1000 and an 800x1200 image, the ratio is 1.25 and the height 1500, which is
     * capped to 700.
     */
    private void displayImage(ImageBox.Image image, final ImageView imageView) {
        final String uri = image.url;
        if (StringUtils.isEmpty(uri)) {
            imageView.setImageResource(R.drawable.ic_default_image_light);
            return;
        }

        int displayWidth;
        if (getMeasuredWidth() == 0) {
            displayWidth = mScreenWidth - (mPadding * 2) - mDislocationBetweenShadowImage;
        } else {
            displayWidth = getMeasuredWidth() - mDislocationBetweenShadowImage;
        }

        float ratio = displayWidth * 1.0f / image.width;
        float imageHeight = ratio * image.height;
        float maxImageHeight = displayWidth * IMAGE_HEIGHT_SCALE_FACTOR;
        int imageH = (int) Math.min(imageHeight, maxImageHeight);
        imageView.setMaxHeight(imageH);

        updateImageDimension(imageView, imageH, displayWidth);

        // The placeholder is set before the asynchronous load so a reused view does not keep
        // showing the previous bitmap.
        imageView.setImageResource(R.drawable.ic_default_image_light);
        ImageUtils.displayImage(uri, imageView, ImageUtils.getRectOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

        });

    }


    /**
     * Params are reassigned only when a dimension differs, which avoids a needless layout request
     * from setLayoutParams.
     */
    private void updateImageDimension(ImageView imageView, int height, int width) {
        if (imageView != null) {
            ViewGroup.LayoutParams ip = imageView.getLayoutParams();
            if (height != ip.height || width != ip.width) {
                ip.height = height;
                ip.width = width;
                imageView.setLayoutParams(ip);
            }
        }
    }

    /**
     * ImageSpan that draws its drawable centred vertically in the line box, shifted down by about
     * 1dp, instead of aligned to the baseline.
     */
    static class CustomImageSpan extends ImageSpan {
        private WeakReference<Drawable> mDrawableRef;
        private int mOffset = ViewUtils.dpToPx(1.0f);

        public CustomImageSpan(Drawable d) {
            super(d);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable b = getCachedDrawable();
            // The save and restore keep the translation from affecting text drawn after the span.
            canvas.save();
            // For example, with top 0, bottom 60 and a drawable 40 tall, this gives (60 - 40) / 2
            // + 0 + mOffset = 10 + mOffset.
            int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top + mOffset;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

        // Keeps a weak reference to the span's drawable
        private Drawable getCachedDrawable() {
            WeakReference<Drawable> wr = mDrawableRef;
            Drawable d = null;
            if (wr != null)
                d = wr.get();
            // When the reference is unset or cleared, the drawable is fetched again from
            // ImageSpan.getDrawable and re-cached.
            if (d == null) {
                d = getDrawable();
                mDrawableRef = new WeakReference<Drawable>(d);
            }
            return d;
        }
    }
}
