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
 * <p/>
 * 通用空状态(进度，空)
 */
public class ProgressView extends FrameLayout {

    public static final boolean DEBUG = false;

    public static final String TAG = ProgressView.class.getSimpleName();

    @Bind(R.id.empty_text) TextView emptyTextView;
    @Bind(R.id.empty_progress) View progressView;
    @Bind(R.id.empty_progress_bar) ProgressBar progressBar;
    @Bind(R.id.empty_progress_text) TextView progressTextView;

    private View contentView;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean mShowing;

    public ProgressView(final Context context) {
        super(context);
        setUp(context);
    }

    public ProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public ProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);
    }

    /**
     * Inflates cv_empty into this view and binds the fields. Every show method depends on these
     * bound fields, so this must run before any of them. It is public, and calling it again
     * inflates a second copy.
     */
    public void setUp(final Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.cv_empty, this);
        ButterKnife.bind(this);
    }

    /**
     * Must be called before any show method. All three of them dereference contentView without a
     * null check.
     */
    public void setContentView(View view) {
        contentView = view;
    }

    /**
     * Show the progress view and hide the content view
     */
    public void showProgress() {
        showProgress(false);
    }

    /**
     * Show the progress view and hide the content view
     *
     * @param text the message to display as the progress
     */
    public void showProgress(CharSequence text) {
        progressTextView.setText(text);
        showProgress(true);
    }

    /**
     * The message line is visible only when a text was passed, so showProgress() hides text left
     * over from an earlier showProgress(text).
     */
    private void showProgress(boolean showText) {
        contentView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(showText ? View.VISIBLE : View.GONE);
        mShowing = true;
    }

    /**
     * Show {@code empty} text and hide the content view and progress view
     */
    public void showEmpty() {
        // Sets the text and visibility of the empty view only, not of progressTextView.
        contentView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
        mShowing = true;
    }

    /**
     * Show the empty text and hide the content view and progress view
     *
     * @param text the message to display as the empty text
     */
    public void showEmpty(CharSequence text) {
        emptyTextView.setText(text);
        showEmpty();
    }

    /**
     * Show the empty text and hide the content view and progress view
     *
     * @param resId the resource id of the string that is to be used as the empty text
     */
    public void showEmpty(int resId) {
        // The string is resolved through the context given to the constructor.
        showEmpty(mContext.getString(resId));
    }

    /**
     * Show the content view and hide the progress view and empty text
     */
    public void showContent() {
        // This does nothing unless a show method has run since the last call. Content that was
        // hidden by other code stays hidden.
        if (mShowing) {
            setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            mShowing = false;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }
}
