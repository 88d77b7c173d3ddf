/*
 * Copies each view of the inflated profile layout into the matching field of a
 * UserProfileFragment, and clears those fields again. For each field, bind asks the Finder for the
 * view with the given id inside source, then casts it to the field's declared type. The quoted
 * field description is used only in the Finder's error messages. unbind sets the same 33 fields
 * back to null, in the same order as bind. Butter Knife drives both calls, so bind must finish
 * before the fragment reads any of these fields.
 */
package com.talderex.daily.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.view.ErrorView;
import com.talderex.daily.view.ProfileLineView;

/**
 * T is bounded by UserProfileFragment, so subclasses can reuse this binder. It writes the
 * fragment's package-private fields directly, which works because both classes share a package.
 */
public class UserProfileFragment$$ViewBinder<T extends com.talderex.daily.fragment.UserProfileFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, which throws if the id is absent from source, so
   * the layout must contain all 33 ids. A failure partway leaves the fields bound so far set and
   * the rest untouched.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local View is reused for every lookup, and each value is held only until it is cast and
    // stored.
    View view;
    // The container id yields the ScrollView that the fragment later hands to its ErrorView as
    // content. The empty id below yields that ErrorView itself.
    view = (View) finder.findRequiredView(source, R.id.container, "field 'mScrollView'");
    target.mScrollView = (ScrollView) finder.castView(view, R.id.container, "field 'mScrollView'");
    view = (View) finder.findRequiredView(source, R.id.content, "field 'mContentView'");
    target.mContentView = (ViewGroup) finder.castView(view, R.id.content, "field 'mContentView'");
    view = (View) finder.findRequiredView(source, R.id.empty, "field 'mErrorView'");
    target.mErrorView = (ErrorView) finder.castView(view, R.id.empty, "field 'mErrorView'");
    view = (View) finder.findRequiredView(source, R.id.avatar_image, "field 'mAvatarView'");
    target.mAvatarView = (ImageView) finder.castView(view, R.id.avatar_image, "field 'mAvatarView'");
    // The two edit icons are plain ImageViews. The fragment shows them only on the signed-in
    // user's own profile.
    view = (View) finder.findRequiredView(source, R.id.avatar_icon, "field 'mAvatarEditIcon'");
    target.mAvatarEditIcon = (ImageView) finder.castView(view, R.id.avatar_icon, "field 'mAvatarEditIcon'");
    view = (View) finder.findRequiredView(source, R.id.name, "field 'mTvName'");
    target.mTvName = (TextView) finder.castView(view, R.id.name, "field 'mTvName'");
    view = (View) finder.findRequiredView(source, R.id.name_icon, "field 'mNameEditIcon'");
    target.mNameEditIcon = (ImageView) finder.castView(view, R.id.name_icon, "field 'mNameEditIcon'");
    // The loc id resolves to the whole location row as a ViewGroup, so hiding it also hides the
    // prefix and value texts bound next.
    view = (View) finder.findRequiredView(source, R.id.loc, "field 'mLocView'");
    target.mLocView = (ViewGroup) finder.castView(view, R.id.loc, "field 'mLocView'");
    view = (View) finder.findRequiredView(source, R.id.loc_prefix, "field 'mTvLocPrefix'");
    target.mTvLocPrefix = (TextView) finder.castView(view, R.id.loc_prefix, "field 'mTvLocPrefix'");
    view = (View) finder.findRequiredView(source, R.id.loc_value, "field 'mTvLocValue'");
    target.mTvLocValue = (TextView) finder.castView(view, R.id.loc_value, "field 'mTvLocValue'");
    // follow_state is the container for both follow buttons. The fragment either hides the
    // container or shows exactly one of the two buttons inside it.
    view = (View) finder.findRequiredView(source, R.id.follow_state, "field 'mFollowView'");
    target.mFollowView = (ViewGroup) finder.castView(view, R.id.follow_state, "field 'mFollowView'");
    view = (View) finder.findRequiredView(source, R.id.btn_follow, "field 'mBtnFollow'");
    target.mBtnFollow = (TextView) finder.castView(view, R.id.btn_follow, "field 'mBtnFollow'");
    view = (View) finder.findRequiredView(source, R.id.btn_unfollow, "field 'mBtnUnfollow'");
    target.mBtnUnfollow = (TextView) finder.castView(view, R.id.btn_unfollow, "field 'mBtnUnfollow'");
    view = (View) finder.findRequiredView(source, R.id.btn_intro, "field 'mBtnIntro'");
    target.mBtnIntro = (TextView) finder.castView(view, R.id.btn_intro, "field 'mBtnIntro'");
    // The followings and followers ids are ViewGroups used as clickable buttons. Their numbers
    // live in the separate value TextViews bound right after them.
    view = (View) finder.findRequiredView(source, R.id.btn_followings, "field 'mBtnFollowings'");
    target.mBtnFollowings = (ViewGroup) finder.castView(view, R.id.btn_followings, "field 'mBtnFollowings'");
    view = (View) finder.findRequiredView(source, R.id.btn_followers, "field 'mBtnFollowers'");
    target.mBtnFollowers = (ViewGroup) finder.castView(view, R.id.btn_followers, "field 'mBtnFollowers'");
    view = (View) finder.findRequiredView(source, R.id.followings_value, "field 'mTvFollowingsValue'");
    target.mTvFollowingsValue = (TextView) finder.castView(view, R.id.followings_value, "field 'mTvFollowingsValue'");
    view = (View) finder.findRequiredView(source, R.id.followers_value, "field 'mTvFollowersValue'");
    target.mTvFollowersValue = (TextView) finder.castView(view, R.id.followers_value, "field 'mTvFollowersValue'");
    // From here through item_music_do, thirteen rows are bound as ProfileLineView, one for each
    // statistic the fragment labels and fills.
    view = (View) finder.findRequiredView(source, R.id.item_statuses, "field 'mPvStatuses'");
    target.mPvStatuses = (ProfileLineView) finder.castView(view, R.id.item_statuses, "field 'mPvStatuses'");
    view = (View) finder.findRequiredView(source, R.id.item_notes, "field 'mPvNotes'");
    target.mPvNotes = (ProfileLineView) finder.castView(view, R.id.item_notes, "field 'mPvNotes'");
    view = (View) finder.findRequiredView(source, R.id.item_album, "field 'mPvAlbum'");
    target.mPvAlbum = (ProfileLineView) finder.castView(view, R.id.item_album, "field 'mPvAlbum'");
    view = (View) finder.findRequiredView(source, R.id.item_reviews, "field 'mPvReviews'");
    target.mPvReviews = (ProfileLineView) finder.castView(view, R.id.item_reviews, "field 'mPvReviews'");
    view = (View) finder.findRequiredView(source, R.id.item_movie_collect, "field 'mPvMovieCollect'");
    target.mPvMovieCollect = (ProfileLineView) finder.castView(view, R.id.item_movie_collect, "field 'mPvMovieCollect'");
    view = (View) finder.findRequiredView(source, R.id.item_movie_wish, "field 'mPvMovieWish'");
    target.mPvMovieWish = (ProfileLineView) finder.castView(view, R.id.item_movie_wish, "field 'mPvMovieWish'");
    view = (View) finder.findRequiredView(source, R.id.item_movie_do, "field 'mPvMovieDo'");
    target.mPvMovieDo = (ProfileLineView) finder.castView(view, R.id.item_movie_do, "field 'mPvMovieDo'");
    view = (View) finder.findRequiredView(source, R.id.item_book_collect, "field 'mPvBookCollect'");
    target.mPvBookCollect = (ProfileLineView) finder.castView(view, R.id.item_book_collect, "field 'mPvBookCollect'");
    view = (View) finder.findRequiredView(source, R.id.item_book_wish, "field 'mPvBookWish'");
    target.mPvBookWish = (ProfileLineView) finder.castView(view, R.id.item_book_wish, "field 'mPvBookWish'");
    view = (View) finder.findRequiredView(source, R.id.item_book_do, "field 'mPvBookDo'");
    target.mPvBookDo = (ProfileLineView) finder.castView(view, R.id.item_book_do, "field 'mPvBookDo'");
    view = (View) finder.findRequiredView(source, R.id.item_music_collect, "field 'mPvMusicCollect'");
    target.mPvMusicCollect = (ProfileLineView) finder.castView(view, R.id.item_music_collect, "field 'mPvMusicCollect'");
    view = (View) finder.findRequiredView(source, R.id.item_music_wish, "field 'mPvMusicWish'");
    target.mPvMusicWish = (ProfileLineView) finder.castView(view, R.id.item_music_wish, "field 'mPvMusicWish'");
    view = (View) finder.findRequiredView(source, R.id.item_music_do, "field 'mPvMusicDo'");
    target.mPvMusicDo = (ProfileLineView) finder.castView(view, R.id.item_music_do, "field 'mPvMusicDo'");
    // The logout section and its button are bound separately, so the fragment can hide the whole
    // section while the button keeps its own click listener.
    view = (View) finder.findRequiredView(source, R.id.section_logout, "field 'mLogoutView'");
    target.mLogoutView = (ViewGroup) finder.castView(view, R.id.section_logout, "field 'mLogoutView'");
    view = (View) finder.findRequiredView(source, R.id.btn_logout, "field 'mBtnLogout'");
    target.mBtnLogout = (TextView) finder.castView(view, R.id.btn_logout, "field 'mBtnLogout'");
  }

  /**
   * Nulls every field that bind set, in the same order, which drops the fragment's references to
   * the view tree. After this, any fragment code that still reaches these fields gets null.
   */
  @Override
  public void unbind(T target) {
    target.mScrollView = null;
    target.mContentView = null;
    target.mErrorView = null;
    target.mAvatarView = null;
    target.mAvatarEditIcon = null;
    target.mTvName = null;
    target.mNameEditIcon = null;
    target.mLocView = null;
    target.mTvLocPrefix = null;
    target.mTvLocValue = null;
    target.mFollowView = null;
    target.mBtnFollow = null;
    target.mBtnUnfollow = null;
    target.mBtnIntro = null;
    target.mBtnFollowings = null;
    target.mBtnFollowers = null;
    target.mTvFollowingsValue = null;
    target.mTvFollowersValue = null;
    target.mPvStatuses = null;
    target.mPvNotes = null;
    target.mPvAlbum = null;
    target.mPvReviews = null;
    target.mPvMovieCollect = null;
    target.mPvMovieWish = null;
    target.mPvMovieDo = null;
    target.mPvBookCollect = null;
    target.mPvBookWish = null;
    target.mPvBookDo = null;
    target.mPvMusicCollect = null;
    target.mPvMusicWish = null;
    target.mPvMusicDo = null;
    target.mLogoutView = null;
    target.mBtnLogout = null;
  }
}
