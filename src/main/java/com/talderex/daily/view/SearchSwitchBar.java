/*
 * A horizontal two-option switch: tapping either button area checks that option and unchecks the
 * other, updating both labels, both indicator lines and a listener. setUp inflates the layout,
 * binds the views, wires the click handlers and then selects the first option. Every change goes
 * through the public setChecked, which ignores a repeat of the current choice and otherwise
 * repaints both sides through the private two-flag setChecked, which calls the OnSwitchListener
 * last.
 */
package com.talderex.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.mcxiaoke.next.ui.layout.CheckableImageView;

public class SearchSwitchBar extends LinearLayout {

    private static final boolean DEBUG = false;
    private static final String TAG = SearchSwitchBar.class.getSimpleName();

    @Bind(R.id.button1) View mButton1;
    @Bind(R.id.button2) View mButton2;
    @Bind(R.id.text1) CheckedTextView mTextView1;
    @Bind(R.id.text2) CheckedTextView mTextView2;
    @Bind(R.id.line1) CheckableImageView mLine1;
    @Bind(R.id.line2) CheckableImageView mLine2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * True when the first option is selected. It starts false, so the setChecked(true) call in
     * setUp counts as a change and paints the initial state.
     */
    private boolean mButton1Checked;
    private OnSwitchListener mListener;
    /**
     * Pixel height of the checked option's line; the unchecked line gets half of it.
     */
    private int mIndicatorHeight;

    public interface OnSwitchListener {
        void onSwitch(SearchSwitchBar view);
    }

    public SearchSwitchBar(final Context context) {
        super(context);
        setUp(context, null);
    }

    public SearchSwitchBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setUp(context, attrs);
    }

    public SearchSwitchBar(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context, attrs);
    }

    private void setUp(final Context context, final AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        mIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.divider_2dp);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.cv_switch_bar, this);
        ButterKnife.bind(this);

        mButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(true);
            }
        });

        mButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(false);
            }
        });

        // Runs before any listener can be set, so no callback fires for the initial selection.
        setChecked(true);
    }

    private void onCheckChanged() {
        if (mListener != null) {
            mListener.onSwitch(this);
        }
    }

    /**
     * Called only with complementary flags. Example with a 5px indicator: checked1 true gives
     * line1 5px and line2 5/2 = 2px, since integer division rounds down.
     */
    private void setChecked(boolean checked1, boolean checked2) {
        mTextView1.setChecked(checked1);
        mLine1.setChecked(checked1);

        setViewHeight(mLine1, checked1 ? mIndicatorHeight : mIndicatorHeight / 2);

        mTextView2.setChecked(checked2);
        mLine2.setChecked(checked2);

        setViewHeight(mLine2, checked2 ? mIndicatorHeight : mIndicatorHeight / 2);
        onCheckChanged();
    }

    public void setChecked(boolean button1Checked) {
        // Tapping the option that is already selected changes nothing and does not notify the
        // listener.
        if (button1Checked != mButton1Checked) {
            mButton1Checked = button1Checked;
            setChecked(button1Checked, !button1Checked);
        }
    }

    public boolean isChecked() {
        return mButton1Checked;
    }

    /**
     * Replaces any earlier listener; null stops callbacks.
     */
    public void setSwitchListener(OnSwitchListener listener) {
        mListener = listener;
    }

    /**
     * Edits the view's existing LayoutParams and sets them back so the new height is laid out.
     */
    private static void setViewHeight(View view, int newHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = newHeight;
        view.setLayoutParams(params);
    }

}
