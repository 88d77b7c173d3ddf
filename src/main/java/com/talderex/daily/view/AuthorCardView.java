/*
 * Shows one DailyAuthor as a card with name, introduction, large avatar, verified badge and a
 * profile link. Each constructor inflates the card layout into this LinearLayout and binds the
 * annotated fields, so setData works only on a constructed card. setData fills the views and gives
 * the avatar and profile link one shared click listener that opens the user profile unless the
 * author is a special user. updateState switches the button group and badge on the verified flag
 * and sends subscribe-button clicks to the stored item-action listener.
 */
package com.talderex.daily.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.mcxiaoke.next.utils.StringUtils;

public class AuthorCardView extends LinearLayout {

    private Context mContext;
    private Resources mRes;
    private LayoutInflater mInflater;

    private DailyAuthor mAuthor;
    private OnItemActionListener<View, DailyAuthor> mOnItemActionListener;

    @Bind(R.id.item_image)
    ImageView mAvatarView;
    @Bind(R.id.item_title)
    TextView mNameView;
    @Bind(R.id.item_icon)
    ImageView mBadgeView;
    @Bind(R.id.item_text)
    TextView mInfoView;


    @Bind(R.id.button)
    View mButtonGroup;
    IconTextView mSubscribeButtonYes;
    IconTextView mSubscribeButtonNo;
    @Bind(R.id.item_button)
    TextView mGoWebProfile;


    public AuthorCardView(Context context) {
        super(context);
        setUp(context, null);
    }

    public AuthorCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context, attrs);
    }

    public AuthorCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context, attrs);
    }

    private void setUp(Context context, AttributeSet attrs) {
        mContext = context;
        mRes = getResources();
        mInflater = LayoutInflater.from(context);
        // Inflating with this as root adds the layout's views as children, which must happen
        // before ButterKnife.bind can find them by id.
        mInflater.inflate(R.layout.cv_author_card, this);
        ButterKnife.bind(this);
    }


    private void setOnItemActionListener(final OnItemActionListener<View, DailyAuthor> listener){
        mOnItemActionListener = listener;
    }

    private void updateState(final DailyAuthor author) {
        mAuthor = author;
        // Only verified authors get the button group; exactly one subscribe button is visible and
        // clickable, chosen by isFollowed. Followed authors report R.id.item_button1, others
        // R.id.item_button2, each with position 0, the clicked view and the author.
        if (author.isVerified) {
            mButtonGroup.setVisibility(View.VISIBLE);
            mBadgeView.setVisibility(View.VISIBLE);
            if (author.isFollowed) {
                mSubscribeButtonYes.setVisibility(View.VISIBLE);
                mSubscribeButtonYes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemActionListener != null) {
                            mOnItemActionListener.onItemAction(R.id.item_button1, 0, v, author);
                        }
                    }
                });
                mSubscribeButtonNo.setVisibility(View.GONE);
                // The hidden button's listener is cleared because it still holds the author from
                // an earlier call.
                mSubscribeButtonNo.setOnClickListener(null);
            } else {
                mSubscribeButtonYes.setVisibility(View.GONE);
                mSubscribeButtonYes.setOnClickListener(null);
                mSubscribeButtonNo.setVisibility(View.VISIBLE);
                mSubscribeButtonNo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemActionListener != null) {
                            mOnItemActionListener.onItemAction(R.id.item_button2, 0, v, author);
                        }
                    }
                });
            }
        } else {
            mButtonGroup.setVisibility(View.GONE);
            mBadgeView.setVisibility(View.GONE);
        }
    }

    public void setData(final DailyAuthor author) {
        mAuthor = author;
        mNameView.setText(author.name);
        // A resume that StringUtils.isEmpty rejects is replaced by the author_no_introduction
        // string, so the info line is not left blank.
        final String resume = StringUtils.isEmpty(author.resume)
                ? getContext().getString(R.string.author_no_introduction) : author.resume;
        mInfoView.setText(resume);
        // display image
        ImageUtils.displayImage(author.largeAvatar, mAvatarView, ImageUtils.getAvatarOptions());
        // 不是超级用户，可以查看用户详情
        OnClickListener userListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks from special users do nothing; otherwise the profile opens with
                // FROM_AUTHOR_PROFILE as source, so the card's context must be an Activity for
                // this cast to succeed.
                if(!author.isSpecialUser){
                    UIUtils.showUserProfile((Activity) getContext(), author.id, StatUtils.FROM_AUTHOR_PROFILE);
                }
            }
        };
        mAvatarView.setOnClickListener(userListener);
        // Hiding the link for special users matches the no-op click above.
        mGoWebProfile.setVisibility(author.isSpecialUser ? GONE : VISIBLE);
        mGoWebProfile.setOnClickListener(userListener);
        // The badge follows isVerified here too, so setData alone keeps badge and verification in
        // step.
        mBadgeView.setVisibility(author == null || !author.isVerified ? View.GONE : View.VISIBLE);
    }
}
