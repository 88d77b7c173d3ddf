/*
 * Footer that shows either a progress bar or a line of text, or hides entirely. Each constructor
 * inflates the footer layout and binds both fields, so the show methods work right after
 * construction. Every show method makes the footer visible and leaves exactly one of its two
 * children visible.
 */
package com.talderex.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;

/**
 * Footer View
 */
public class LoadingView extends FrameLayout {
    private Context mContext;
    private LayoutInflater mInflater;
    @Bind(R.id.footer_progress)
    ProgressBar mProgressBar;
    @Bind(R.id.footer_text)
    TextView mTextView;

    public LoadingView(Context context) {
        super(context);
        setUp(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);

    }

    private void setUp(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.cv_loading, this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Each show method sets the whole footer VISIBLE, so it undoes an earlier hide.
     */
    public void showProgress() {
        setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.GONE);
    }

    public void showText() {
        setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
    }

    public void showText(CharSequence text) {
        mTextView.setText(text);
        showText();
    }

    public void showText(int text) {
        mTextView.setText(text);
        showText();
    }

    public void showEmpty() {
        // An empty text keeps the footer's space visible with nothing in it, unlike hide, whose
        // GONE removes it from layout.
        mTextView.setText("");
        showText();
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
