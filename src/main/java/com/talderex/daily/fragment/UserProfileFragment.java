/*
 * Shows one user's profile: a header with avatar, name, location and follow counts, thirteen
 * statistic rows, and a logout section on the signed-in user's own profile. onCreate reads the
 * user id from the arguments and registers on the event bus. onCreateView binds the views,
 * onViewCreated labels the rows and attaches one shared click listener, and onActivityCreated
 * starts the background load, whose callback shows either the content or an error. mProfile is the
 * state every handler reads; only updateUI sets it and only the load failure clears it. Follow and
 * unfollow run as background tasks guarded by mBusy, and on success they post an AuthorStateEvent
 * and redraw. UserProfileModifier handles the avatar, name and logout dialogs, and it receives the
 * activity results not consumed here.
 */
package com.talderex.daily.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.api.exception.ApiException;
import com.talderex.api.model.User;
import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.api.model.UserProfile;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.AuthorStateEvent;
import com.talderex.daily.common.event.UserUpdateEvent;
import com.talderex.daily.util.DataUtils;
import com.talderex.daily.util.DoubanUtils;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.ErrorView;
import com.talderex.daily.view.ProfileLineView;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.StringUtils;

public class UserProfileFragment extends BaseThemedFragment {
    private static final String TAG = UserProfileFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * These fields are package-private so that UserProfileFragment$$ViewBinder, in the same
     * package, can assign them. They are null until ButterKnife.bind runs in onCreateView.
     */
    @Bind(R.id.container)ScrollView mScrollView;
    @Bind(R.id.content) ViewGroup mContentView;
    @Bind(R.id.empty) ErrorView mErrorView;

    @Bind(R.id.avatar_image) ImageView mAvatarView;
    @Bind(R.id.avatar_icon) ImageView mAvatarEditIcon;
    @Bind(R.id.name) TextView mTvName;
    @Bind(R.id.name_icon) ImageView mNameEditIcon;

    @Bind(R.id.loc) ViewGroup mLocView;
    @Bind(R.id.loc_prefix) TextView mTvLocPrefix;
    @Bind(R.id.loc_value) TextView mTvLocValue;

    @Bind(R.id.follow_state) ViewGroup mFollowView;
    @Bind(R.id.btn_follow) TextView mBtnFollow;
    @Bind(R.id.btn_unfollow) TextView mBtnUnfollow;
    @Bind(R.id.btn_intro) TextView mBtnIntro;

    @Bind(R.id.btn_followings) ViewGroup mBtnFollowings;
    @Bind(R.id.btn_followers) ViewGroup mBtnFollowers;
    @Bind(R.id.followings_value) TextView mTvFollowingsValue;
    @Bind(R.id.followers_value) TextView mTvFollowersValue;

    @Bind(R.id.item_statuses) ProfileLineView mPvStatuses;
    @Bind(R.id.item_notes) ProfileLineView mPvNotes;
    @Bind(R.id.item_album) ProfileLineView mPvAlbum;
    @Bind(R.id.item_reviews) ProfileLineView mPvReviews;

    @Bind(R.id.item_movie_collect) ProfileLineView mPvMovieCollect;
    @Bind(R.id.item_movie_wish) ProfileLineView mPvMovieWish;
    @Bind(R.id.item_movie_do) ProfileLineView mPvMovieDo;

    @Bind(R.id.item_book_collect) ProfileLineView mPvBookCollect;
    @Bind(R.id.item_book_wish) ProfileLineView mPvBookWish;
    @Bind(R.id.item_book_do) ProfileLineView mPvBookDo;

    @Bind(R.id.item_music_collect) ProfileLineView mPvMusicCollect;
    @Bind(R.id.item_music_wish) ProfileLineView mPvMusicWish;
    @Bind(R.id.item_music_do) ProfileLineView mPvMusicDo;

    @Bind(R.id.section_logout) ViewGroup mLogoutView;
    @Bind(R.id.btn_logout) TextView mBtnLogout;

    /**
     * Set in updateHeader by comparing the active user id with the profile id. It is read for the
     * edit icons and by updateFooter, so updateHeader must run before updateFooter.
     */
    private boolean mIsMe;
    /**
     * The last profile passed to updateUI, or null before loading and after a failed load. Click
     * handlers, the intro, follow actions and bus events all read it and do nothing while it is
     * null.
     */
    private UserProfile mProfile;
    private String mUserId;
    private UserProfileModifier mModifier;
    /**
     * True from submitting a follow or unfollow request until its callback runs. One flag covers
     * both actions, so a second tap of either kind in the meantime only shows a wait message.
     */
    private volatile boolean mBusy;


    /**
     * Stores the uid under AppIntents.EXTRA_ID, the same key onCreate reads back into mUserId.
     */
    public static UserProfileFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString(AppIntents.EXTRA_ID, uid);
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy, so UserUpdateEvent
        // delivery spans the fragment's whole lifetime rather than just its view.
        Bus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            mUserId = args.getString(AppIntents.EXTRA_ID);
        }
        mModifier = new UserProfileModifier(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_user_profile, container, false);
        ButterKnife.bind(this, rootView);
        // The scroll view becomes the ErrorView's content. The showProgress, showError and
        // showContent wrappers below only ever talk to the ErrorView.
        mErrorView.setContentView(mScrollView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews();
        setListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts only here, after onViewCreated has bound and labelled the views that the
        // success path fills.
        checkUserProfile();
    }


    private void setViews() {
        mPvStatuses.setName(R.string.profile_label_statuses);
        mPvNotes.setName(R.string.profile_label_notes);
        mPvAlbum.setName(R.string.profile_label_album);
        mPvReviews.setName(R.string.profile_label_reviews);

        mPvMovieCollect.setName(R.string.profile_label_movie_collect);
        mPvMovieWish.setName(R.string.profile_label_movie_wish);
        mPvMovieDo.setName(R.string.profile_label_movie_do);

        mPvBookCollect.setName(R.string.profile_label_book_collect);
        mPvBookWish.setName(R.string.profile_label_book_wish);
        mPvBookDo.setName(R.string.profile_label_book_do);

        mPvMusicCollect.setName(R.string.profile_label_music_collect);
        mPvMusicWish.setName(R.string.profile_label_music_wish);
        mPvMusicDo.setName(R.string.profile_label_music_do);
    }

    private void setListeners() {
        // One listener serves all twenty-one clickable views and dispatches on the view id. Every
        // case below matches a view registered at the end of this method.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mProfile is read once into a local so that the null check and the URI lookups
                // see the same object. Any tap before the profile loads, or after a failed load,
                // does nothing.
                final UserProfile profile = mProfile;
                if (profile == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.avatar_icon:
                        mModifier.showAvatarDialog();
                        break;
                    case R.id.name_icon:
                        mModifier.showUserNameDialog();
                        break;
                    case R.id.btn_intro:
                        showIntro();
                        break;
                    // Both follow buttons call checkFollow(true), which picks the action from
                    // profile.isFollowed rather than from the tapped button. With isFollowed true
                    // it unfollows; otherwise it follows.
                    case R.id.btn_follow:
                        checkFollow(true);
                        break;
                    case R.id.btn_unfollow:
                        checkFollow(true);
                        break;
                    case R.id.btn_followings:
                        openUri(profile.followingUrl);
                        break;
                    case R.id.btn_followers:
                        openUri(profile.followersUrl);
                        break;
                    case R.id.btn_logout:
                        mModifier.showLogoutDialog();
                        break;
                    case R.id.item_statuses:
                        openUri(profile.statusesUri);
                        break;
                    case R.id.item_notes:
                        openUri(profile.notesUri);
                        break;
                    case R.id.item_album:
                        openUri(profile.albumUri);
                        break;
                    case R.id.item_reviews:
                        openUri(profile.reviewsUri);
                        break;
                    case R.id.item_movie_collect:
                        openUri(profile.movieCollectUri);
                        break;
                    case R.id.item_movie_wish:
                        openUri(profile.movieWishUri);
                        break;
                    case R.id.item_movie_do:
                        openUri(profile.movieDoUri);
                        break;
                    case R.id.item_book_collect:
                        openUri(profile.bookCollectUri);
                        break;
                    case R.id.item_book_wish:
                        openUri(profile.bookWishUri);
                        break;
                    case R.id.item_book_do:
                        openUri(profile.bookDoUri);
                        break;
                    case R.id.item_music_collect:
                        openUri(profile.musicCollectUri);
                        break;
                    case R.id.item_music_wish:
                        openUri(profile.musicWishUri);
                        break;
                    case R.id.item_music_do:
                        openUri(profile.musicDoUri);
                        break;
                }
            }
        };
        mAvatarEditIcon.setOnClickListener(listener);
        mNameEditIcon.setOnClickListener(listener);
        mBtnIntro.setOnClickListener(listener);
        mBtnLogout.setOnClickListener(listener);

        mBtnFollow.setOnClickListener(listener);
        mBtnUnfollow.setOnClickListener(listener);
        mBtnFollowings.setOnClickListener(listener);
        mBtnFollowers.setOnClickListener(listener);

        mPvStatuses.setOnClickListener(listener);
        mPvNotes.setOnClickListener(listener);
        mPvAlbum.setOnClickListener(listener);
        mPvReviews.setOnClickListener(listener);

        mPvMovieCollect.setOnClickListener(listener);
        mPvMovieWish.setOnClickListener(listener);
        mPvMovieDo.setOnClickListener(listener);

        mPvBookCollect.setOnClickListener(listener);
        mPvBookWish.setOnClickListener(listener);
        mPvBookDo.setOnClickListener(listener);

        mPvMusicCollect.setOnClickListener(listener);
        mPvMusicWish.setOnClickListener(listener);
        mPvMusicDo.setOnClickListener(listener);
    }

    private void showProgress() {
        mErrorView.showProgress();
    }

    private void showError(int resId) {
        mErrorView.showText(resId);
    }

    private void showContent() {
        mErrorView.showContent(true);
    }

    private void checkUserProfile() {
        doGetUserProfile();
    }

    /**
     * A successful task that returns a null profile is handled the same as a failure, so the error
     * text shows in both cases.
     */
    private void doGetUserProfile() {
        TaskCallback<UserProfile> callback = new SimpleTaskCallback<UserProfile>() {
            @Override
            public void onTaskSuccess(UserProfile profile, Bundle extras) {
                if (profile != null) {
                    onProfileSuccess(profile);
                } else {
                    onProfileFailed(null);
                }
            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                onProfileFailed(ex);
            }
        };
        getApp().getTaskController().doGetUserProfile(mUserId, callback, this);
        // The progress state is shown right after the request is handed to the task controller.
        // The callback later replaces it with content or an error.
        showProgress();
    }

    private void onProfileSuccess(UserProfile profile) {
        // A special user is never displayed: after the toast the activity finishes, and updateUI
        // is not called, so mProfile is left as it was.
        if (profile.isSpecialUser) {
            AndroidUtils.showToast(getApp(), R.string.profile_is_special_user);
            finishActivity();
        } else {
            showContent();
            updateUI(profile);
        }
    }

    private void onProfileFailed(Throwable ex) {
        // Clearing mProfile disables every click, the intro, the follow actions and bus-driven
        // header updates until updateUI stores a profile again.
        showError(R.string.error_data_error);
        mProfile = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.getDefault().unregister(this);
        mModifier.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for REQ_FOLLOW_AUTH means the login started by checkFollow(true) succeeded.
        // The header is redrawn for the newly active user without reloading the avatar, then the
        // follow action is retried with checkFollow(false) so login is not asked for again.
        if (resultCode == Activity.RESULT_OK && requestCode == UIUtils.REQ_FOLLOW_AUTH) {
            refreshHeader();
            checkFollow(false);
        } else {
            // Every other result, including a cancelled follow login, goes to the modifier.
            mModifier.onActivityResult(requestCode, resultCode, data);
        }
    }

    @BusReceiver
    public void onEventMainThread(UserUpdateEvent event) {
        // Only a profile whose id equals the updated user's id gets the new name and avatars. With
        // different ids the header is still redrawn, which re-reads the active user id.
        final UserProfile profile = mProfile;
        final User user = event.getUser();
        if (profile != null && user != null) {
            boolean avatarChanged = false;
            if (StringUtils.nullSafeEquals(profile.id, user.id)) {
                profile.name = user.name;
                profile.avatar = user.avatar;
                profile.largeAvatar = user.largeAvatar;
                // This comparison runs after profile.avatar was overwritten with user.avatar, and
                // its result becomes the reloadAvatar flag. When the ids differ, the flag stays
                // false and the avatar image is left alone.
                avatarChanged = StringUtils.nullSafeEquals(profile.avatar, user.avatar);
            }
            updateHeader(profile, avatarChanged);
        }
    }

    private void openUri(String uri) {
        DoubanUtils.smartOpen(getActivity(), uri, false);
    }

    /**
     * Ignores null. Otherwise it stores the profile first, so later clicks and events see it, then
     * redraws in an order that matters: updateHeader sets mIsMe, which updateFooter reads.
     */
    public void updateUI(UserProfile profile) {
        if (profile != null) {
            mProfile = profile;
            updateHeader(profile, true);
            updateStatistic(profile);
            updateFooter(profile);
        }
    }

    /**
     * Redraws the header from the stored profile without reloading the avatar image, and does
     * nothing before a profile is loaded.
     */
    private void refreshHeader() {
        if (mProfile != null) {
            updateHeader(mProfile, false);
        }
    }

    private void updateHeader(UserProfile profile, boolean reloadAvatar) {
        // common
        String currentUid = MainApp.get().getActiveIdStr();
        mIsMe = StringUtils.nullSafeEquals(currentUid, profile.id);

        // location
        if (StringUtils.isEmpty(profile.locName)) {
            // An empty locName hides the whole location row, prefix included, rather than showing
            // a blank value.
            mLocView.setVisibility(View.GONE);
        } else {
            mLocView.setVisibility(View.VISIBLE);
            mTvLocValue.setText(profile.locName);
        }

        mTvName.setText(profile.name);

        // 关注与取消关注
        final String activeId = getApp().getActiveIdStr();
        // The follow section appears when nobody is signed in or the profile is someone else's.
        // Example: active id 42 and profile id 42 hide it, while a null active id shows it, so a
        // signed-out viewer can tap follow and be sent through checkFollow's login check.
        final boolean showFollowSection = (activeId == null || !activeId.equals(profile.id));
        mFollowView.setVisibility(showFollowSection ? View.VISIBLE : View.GONE);
        if (showFollowSection) {
            // Exactly one of the two buttons is visible: follow when isFollowed is false, unfollow
            // when it is true.
            mBtnFollow.setVisibility(profile.isFollowed ? View.GONE : View.VISIBLE);
            mBtnUnfollow.setVisibility(profile.isFollowed ? View.VISIBLE : View.GONE);
        }

        // avatar & name
        mAvatarEditIcon.setVisibility(mIsMe ? View.VISIBLE : View.GONE);
        mNameEditIcon.setVisibility(mIsMe ? View.VISIBLE : View.GONE);

        mTvFollowingsValue.setText(String.valueOf(profile.followingCount));
        mTvFollowersValue.setText(String.valueOf(profile.followersCount));

        // Skipping the reload keeps the current image when only the follow state or counts change,
        // as with refreshHeader.
        if (reloadAvatar) {
            ImageUtils.displayImage(profile.largeAvatar, mAvatarView, ImageUtils.getAvatarOptions());
        }
    }


    /**
     * Fills the thirteen rows labelled in setViews with the matching counts from profile. The row
     * labels stay as setViews left them.
     */
    private void updateStatistic(UserProfile profile) {
        // 动态、笔记、相册、影评
        mPvStatuses.setValue(profile.statusesCount);
        mPvNotes.setValue(profile.notesCount);
        mPvAlbum.setValue(profile.albumCount);
        mPvReviews.setValue(profile.reviewsCount);

        // 电影
        mPvMovieCollect.setValue(profile.movieCollectCount);
        mPvMovieWish.setValue(profile.movieWishCount);
        mPvMovieDo.setValue(profile.movieDoCount);

        // 书籍
        mPvBookCollect.setValue(profile.bookCollectCount);
        mPvBookWish.setValue(profile.bookWishCount);
        mPvBookDo.setValue(profile.bookDoCount);

        // 音乐
        mPvMusicCollect.setValue(profile.musicCollectCount);
        mPvMusicWish.setValue(profile.musicWishCount);
        mPvMusicDo.setValue(profile.musicDoCount);
    }

    private void updateFooter(UserProfile profile) {
        // The logout section follows mIsMe alone, so it is correct only after updateHeader has run
        // for the same profile.
        if (mIsMe) {
            mLogoutView.setVisibility(View.VISIBLE);
        } else {
            mLogoutView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    private void showIntro() {
        if (mProfile != null) {
            UIUtils.showUserIntro(getActivity(), (mProfile.name), mProfile.intro);
        }
    }


    // 关注或取消关注用户
    private String checkFollow(boolean checkLogin) {
        // Returns the task key from doFollow or doUnfollow. It returns null when no profile is
        // loaded, when the login prompt is shown, or when a request is already running, and
        // callers here ignore the value.
        String key = null;
        if (mProfile != null) {
            // checkLogin is true for taps and false on the retry from onActivityResult, so after a
            // successful login the action proceeds without a second prompt.
            if (checkLogin && getApp().isNotLogin()) {
                UIUtils.showLoginForResult(this, UIUtils.REQ_FOLLOW_AUTH);
            } else {
                final UserProfile profile = mProfile;
                key = profile.isFollowed ? doUnfollow(profile) : doFollow(profile);
            }
        }
        return key;
    }

    private String doFollow(final UserProfile author) {
        String key;
        // While another follow or unfollow is running, the request is refused with a toast and a
        // null key.
        if (mBusy) {
            AndroidUtils.showToast(getApp(), R.string.msg_wait_operation_complete);
            key = null;
        } else {
            TaskCallback<UserProfile> callback = new SimpleTaskCallback<UserProfile>() {
                @Override
                public void onTaskSuccess(UserProfile data, Bundle extras) {
                    hideProgressIndicator();
                    mBusy = false;
                    // A null result still clears the busy state but changes nothing on screen.
                    if (data != null) {
                        DataUtils.updateProfile(data, author);
                        AndroidUtils.showToast(getApp(), R.string.msg_user_follow_successful);
                        onStateChanged(author);
                    }
                }

                @Override
                public void onTaskFailure(Throwable ex, Bundle extras) {
                    hideProgressIndicator();
                    mBusy = false;
                    // 错误码 13003 按关注成功处理
                    boolean isHandled = false;
                    // An already-followed error counts as success. The local profile is marked
                    // followed and its follower count is raised by one, e.g. 10 becomes 11,
                    // without data from the server.
                    if (ex instanceof ApiException) {
                        ApiException error = (ApiException) ex;
                        if (error.code == ErrorHandler.ErrorCode.USER_ALREADY_FOLLOWED) {
                            author.isFollowed = true;
                            author.followersCount++;
                            AndroidUtils.showToast(getApp(), R.string.msg_user_follow_successful);
                            onStateChanged(author);
                            isHandled = true;
                        }
                    }
                    if (!isHandled) {
                        ErrorHandler.handleException(getApp(), ex);
                    }
                }
            };
            // The indicator and mBusy are set before the request is submitted, so a second tap
            // during the request is refused.
            showProgressIndicator();
            mBusy = true;
            StatUtils.onFollowEvent(this.getApp(), author.id);
            key = getApp().getTaskController().doFollow(author.id, callback, this);
        }
        return key;
    }

    private String doUnfollow(final UserProfile author) {
        String key;
        if (mBusy) {
            AndroidUtils.showToast(getApp(), R.string.msg_wait_operation_complete);
            key = null;
        } else {
            TaskCallback<UserProfile> callback = new SimpleTaskCallback<UserProfile>() {
                @Override
                public void onTaskSuccess(UserProfile data, Bundle extras) {
                    hideProgressIndicator();
                    mBusy = false;
                    if (data != null) {
                        DataUtils.updateProfile(data, author);
                        AndroidUtils.showToast(getApp(), R.string.msg_user_unfollow_successful);
                        onStateChanged(author);
                    }
                }

                @Override
                public void onTaskFailure(Throwable ex, Bundle extras) {
                    hideProgressIndicator();
                    mBusy = false;
                    // 错误码 13005 按取消关注成功处理
                    boolean isHandled = false;
                    // A not-followed error counts as a successful unfollow: isFollowed becomes
                    // false and the follower count drops by one, e.g. 11 becomes 10.
                    if (ex instanceof ApiException) {
                        ApiException error = (ApiException) ex;
                        if (error.code == ErrorHandler.ErrorCode.USER_NOT_FOLLOWED) {
                            author.isFollowed = false;
                            author.followersCount--;
                            AndroidUtils.showToast(getApp(), R.string.msg_user_unfollow_successful);
                            onStateChanged(author);
                            isHandled = true;
                        }
                    }
                    if (!isHandled) {
                        ErrorHandler.handleException(getApp(), ex);
                    }
                }
            };
            showProgressIndicator();
            mBusy = true;
            StatUtils.onUnfollowEvent(this.getApp(), author.id);
            key = getApp().getTaskController().doUnfollow(author.id, callback, this);
        }
        return key;
    }

    /**
     * Posts the changed profile on the event bus for any registered receivers, then redraws
     * through updateUI, which stores it as mProfile and reloads the avatar.
     */
    private void onStateChanged(final UserProfile profile) {
        Bus.getDefault().post(new AuthorStateEvent(profile));
        updateUI(profile);
    }

}
