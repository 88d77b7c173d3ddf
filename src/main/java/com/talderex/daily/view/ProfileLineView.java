/*
 * A frame showing one profile row: a name label and a numeric count. Construction inflates the row
 * layout and binds both TextViews. The setters then write the name from text or a string resource,
 * and the count as a decimal string, together or separately.
 */
package com.talderex.daily.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;

public class ProfileLineView extends FrameLayout {

    private Context mContext;

    private LayoutInflater mInflater;

    private Resources mRes;

    @Bind(android.R.id.text1)
    TextView mTvName;

    @Bind(android.R.id.text2)
    TextView mTvCount;

    public ProfileLineView(Context context) {
        super(context);
        setUp(context, null);
    }

    public ProfileLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context, attrs);
    }

    public ProfileLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context, attrs);
    }

    /**
     * Inflation must come before ButterKnife.bind, since binding looks up text1 and text2 inside
     * the inflated layout; attrs is not read.
     */
    private void setUp(Context context, AttributeSet attrs) {
        mContext = context;
        mRes = getResources();
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.cv_profile_line, this);
        ButterKnife.bind(this);
    }

    /**
     * The count is shown as its decimal string, so a value of 0 appears as "0" rather than being
     * hidden.
     */
    public void setText(CharSequence line, int count) {
        mTvName.setText(line);
        mTvCount.setText(String.valueOf(count));
    }

    /**
     * stringId is a string resource id resolved by TextView.setText; it is not the text itself.
     */
    public void setText(int stringId, int count) {
        mTvName.setText(stringId);
        mTvCount.setText(String.valueOf(count));
    }

    public void setName(CharSequence line) {
        mTvName.setText(line);
    }

    public void setName(int stringId) {
        mTvName.setText(stringId);
    }

    /**
     * Changes only the count, leaving the name as previously set.
     */
    public void setValue(int count) {
        mTvCount.setText(String.valueOf(count));
    }

}
