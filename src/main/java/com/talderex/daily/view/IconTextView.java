/*
 * Combines an icon and a text label inside one FrameLayout, configured from XML attributes or
 * through setters. setUp inflates the icon-text layout, looks up both child views and, outside the
 * layout editor, applies the styled attributes. Every public setter forwards to the image or text
 * child.
 */
package com.talderex.daily.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.daily.R;

/**
 * 图标和文字
 */
public class IconTextView extends FrameLayout {
    private static final String TAG = IconTextView.class.getSimpleName();
    private static final boolean DEBUG = false;

    private Context mContext;
    private LayoutInflater mInflater;
    private ImageView mImageView;
    private TextView mTextView;

    public IconTextView(Context context) {
        super(context);
        setUp(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context, attrs);
    }

    private void setUp(Context context, AttributeSet attrs) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.cv_icon_text, this);
        // The inflated layout must contain an ImageView with id icon and a TextView with id text,
        // or these casts fail.
        mImageView = (ImageView) findViewById(R.id.icon);
        mTextView = (TextView) findViewById(R.id.text);
        // Attributes are skipped in the layout editor and when the view is built from code without
        // an AttributeSet.
        if (!isInEditMode() && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.IconTextView);
            // Attributes are read by index: 0 icon resource, 1 text, 2 padding in whole pixels, 3
            // text size, 4 text colours; each is applied only when present and above zero, so a
            // zero size or padding leaves the layout's own value.
            int icon = a.getResourceId(0, 0);
            if (icon > 0) {
                mImageView.setImageResource(icon);
            }
            String text = a.getString(1);
            if (text != null) {
                setText(text);
            }
            // getDimension already returns pixels, which is why setTextSize uses COMPLEX_UNIT_PX.
            float textSize = a.getDimension(3, 0f);
            if(textSize > 0f){
                setTextSize(textSize);
            }
            ColorStateList textColores = a.getColorStateList(4);
            if(textColores != null){
                setTextColor(textColores);
            }
            int iconTextPadding = a.getDimensionPixelSize(2, 0);
            if(iconTextPadding > 0){
                setIconTextPadding(iconTextPadding);
            }
            // The TypedArray is recycled after the last read and must not be used afterwards.
            a.recycle();
        }
    }

    public void setIcon(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setIcon(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void setIcon(int drawableRes) {
        mImageView.setImageResource(drawableRes);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int strRes) {
        mTextView.setText(strRes);
    }
    public void setTextSize(float size) {
        // The size is taken in raw pixels, unlike TextView.setTextSize(float), which takes scaled
        // sp.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
    }
    public void setTextColor(int color){
        mTextView.setTextColor(color);
    }
    public void setTextColor(ColorStateList colors) {
        mTextView.setTextColor(colors);
    }
    public void setIconTextPadding(int pixels){
        // The text view's layout params must be margin params for this cast; only the left margin
        // is replaced, the other margins are kept.
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) mTextView.getLayoutParams();
        layoutParams.leftMargin = pixels;
        mTextView.setLayoutParams(layoutParams);
    }
}
