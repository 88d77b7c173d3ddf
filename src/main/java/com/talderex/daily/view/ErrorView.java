/*
 * Covers a content view with one of five placeholder states: progress, plain text, text with a
 * button, image with caption, or an empty panel. setUp inflates the layout, binds the groups,
 * loads the fade-in animation and starts in STATE_EMPTY. Every public show method routes through
 * setState, which first toggles this view against the attached content view and then shows exactly
 * one group. The content view is registered through setContentView; until then only this view and
 * its groups change.
 */
package com.talderex.daily.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;

/**
 * Error Empty Progress View
 */
public class ErrorView extends FrameLayout {
    private static final String TAG = ErrorView.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * STATE_CONTENT is the only code that hides this view and shows the content view; the other
     * five each show one state group.
     */
    public static final int STATE_CONTENT = -1;
    public static final int STATE_EMPTY = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_TEXT = 2;
    public static final int STATE_BUTTON = 3;
    public static final int STATE_IMAGE = 4;

    private Context mContext;
    private Resources mRes;
    private LayoutInflater mInflater;

    @Bind(R.id.empty_state_progress)
    ViewGroup mStateProgressGroup;
    @Bind(R.id.empty_progress_bar)
    ProgressBar mProgressBar;
    @Bind(R.id.empty_progress_text)
    TextView mProgressText;
    // 文字
    @Bind(R.id.empty_state_text)
    ViewGroup mStateTextGroup;
    @Bind(R.id.empty_text1)
    TextView mText1;

    @Bind(R.id.empty_state_button)
    ViewGroup mStateButtonGroup;
    @Bind(R.id.empty_icon)
    ImageView mIcon;
    @Bind(R.id.empty_text2)
    TextView mButtonText;
    @Bind(R.id.empty_button)
    Button mButton;
    // 图片
    @Bind(R.id.empty_state_image)
    ViewGroup mStateImageGroup;
    @Bind(R.id.empty_image)
    ImageView mImage;
    @Bind(R.id.empty_text3)
    TextView mImageText;

    @Bind(R.id.empty_state_nothing)
    ViewGroup mStateEmptyGroup;

    /**
     * Loaded once in setUp and reused for every fade-in of the content view.
     */
    private Animation mInAnimation;
    private Animation mOutAnimation;

    private int mState;
    /**
     * Held only to toggle its visibility opposite to this view; it is not added as a child.
     */
    private View mContentView;

    public ErrorView(Context context) {
        super(context);
        setUp(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);

    }

    private void setUp(Context context) {
        mContext = context;
        mRes = getResources();
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.cv_error, this);
        ButterKnife.bind(this);
        mInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.fade_in);
        mOutAnimation = AnimationUtils.loadAnimation(context,
                R.anim.fade_out);
        // Starting in STATE_EMPTY makes this view visible with only the empty group shown until a
        // caller picks another state.
        setState(STATE_EMPTY, false);
    }


    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    public void showContent(boolean hasAnimation) {
        setState(STATE_CONTENT, hasAnimation);
    }

    public void showProgress(int text) {
        showProgress(getString(text));
    }
    /**
     * setState runs before the text is set; only showContent can animate, every other state passes
     * false.
     */
    public void showProgress(CharSequence text) {
        setState(STATE_PROGRESS, false);
        mProgressText.setText(text);
    }

    public void showProgress() {
        showProgress("");
    }

    public void showText(int text) {
        showText(getString(text));
    }

    public void showText(CharSequence text) {
        setState(STATE_TEXT, false);
        mText1.setText(text);
    }

    public void showButton(CharSequence buttonText, OnClickListener listener) {
        // Without secondary text, an empty string clears whatever mButtonText showed before.
        showButton(buttonText, "", listener);
    }

    public void showButton(int buttonText, OnClickListener listener) {
        showButton(getString(buttonText), "", listener);
    }

    public void showButton(int buttonText,int text, OnClickListener listener) {
        showButton(getString(buttonText), getString(text), listener);
    }

    public void showButton(CharSequence buttonText, CharSequence text, OnClickListener listener) {
        setState(STATE_BUTTON, false);
        mButton.setText(buttonText);
        mButton.setOnClickListener(listener);
        mButtonText.setText(text);
    }

    public void showImageText(int text) {
        showImageText(getString(text));
    }

    public void showImageText(CharSequence text) {
        setState(STATE_IMAGE, false);
        mImageText.setText(text);
    }

    public void showImage(Drawable drawable, OnClickListener listener) {
        setState(STATE_IMAGE, false);
        mImage.setImageDrawable(drawable);
        mImage.setOnClickListener(listener);
        // The caption is reset so text from an earlier showImageText does not stay under the new
        // image; showImageText, in turn, keeps the current image.
        mImageText.setText("");
    }

    public void showImage(Bitmap bitmap, OnClickListener listener) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        showImage(drawable, listener);
    }

    public void showImage(int resId, OnClickListener listener) {
        setState(STATE_IMAGE, false);
        mImage.setImageResource(resId);
        mImage.setOnClickListener(listener);
        mImageText.setText("");
    }

    public void showEmpty() {
        setState(STATE_EMPTY, false);
    }

    private void setState(int state, boolean hasAnimation) {
        mState = state;
        // toggle settles the content view and this view first; for STATE_CONTENT the groups keep
        // their last visibility since this view is hidden. Example: setState(STATE_BUTTON, false)
        // hides the content view, shows this view and only mStateButtonGroup. An unknown code
        // throws IllegalArgumentException after mState and the visibilities have already changed.
        toggle(state == STATE_CONTENT, hasAnimation);
        switch (state) {
            case STATE_CONTENT:
                break;
            case STATE_EMPTY:
                setVisible(false, false, false, false, true);
                break;
            case STATE_PROGRESS:
                setVisible(true, false, false, false, false);
                break;
            case STATE_TEXT:
                setVisible(false, true, false, false, false);
                break;
            case STATE_BUTTON:
                setVisible(false, false, true, false, false);
                break;
            case STATE_IMAGE:
                setVisible(false, false, false, true, false);
                break;
            default:
                throw new IllegalArgumentException("setState() unknown argument, state:" + state);
        }
    }

    private void toggle(boolean flag, boolean hasAnimation) {
        if (mContentView != null) {
            // Read before the visibility changes, so the fade-in plays only when the content was
            // not already visible; a repeated showContent(true) does not restart it.
            int visibility = mContentView.getVisibility();
            mContentView.clearAnimation();
            if (flag) {
                // 也先clear一下吧
                mContentView.clearAnimation();
                mContentView.setVisibility(View.VISIBLE);
                if (hasAnimation && visibility != View.VISIBLE) {
                    mContentView.startAnimation(mInAnimation);
                }
            } else {
                mContentView.setVisibility(View.GONE);
            }
        }
        // This view always takes the opposite visibility to the content, even when no content view
        // is set.
        setVisibility(flag ? View.GONE : View.VISIBLE);

    }

    /**
     * Arguments follow the group order progress, text, button, image, empty; hidden groups use
     * GONE so they take no layout space.
     */
    private void setVisible(boolean visible1, boolean visible2, boolean visible3,boolean visible4, boolean visible5) {
        mStateProgressGroup.setVisibility(visible1 ? View.VISIBLE : View.GONE);
        mStateTextGroup.setVisibility(visible2 ? View.VISIBLE : View.GONE);
        mStateButtonGroup.setVisibility(visible3 ? View.VISIBLE : View.GONE);
        mStateImageGroup.setVisibility(visible4 ? View.VISIBLE : View.GONE);
        mStateEmptyGroup.setVisibility(visible5 ? View.VISIBLE : View.GONE);
    }

    private String getString(int id) {
        return getResources().getString(id);
    }
}
