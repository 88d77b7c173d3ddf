/*
 * Shows a single Post in a PageContent web view, rendered with a chosen theme and the user's
 * content font size. newInstance packs the post and theme name into the fragment arguments, and
 * onCreate reads them back. onCreateView builds the PageContent and sends clicked links to
 * DoubanUtils.smartOpen. onActivityCreated then applies theme, font size, post and media
 * auto-loading and calls show; it depends on mPageContent having been created in onCreateView
 * first.
 */
package com.talderex.daily.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.daily.api.model.Post;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.util.DoubanUtils;
import com.talderex.daily.view.PageContent;
import com.talderex.daily.view.WebPageView;

public class PreviewFragment extends BaseThemedFragment {
    private static final String TAG = PreviewFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private String mTheme;
    private Post mPost;
    private PageContent mPageContent;
    private int mFontSize;

    /**
     * The post and theme travel in the arguments Bundle, which the framework keeps when it
     * recreates the fragment; setting the fields directly would lose them on recreation.
     */
    public static PreviewFragment newInstance(final Post post, String theme) {
        Bundle args = new Bundle();
        args.putParcelable(AppIntents.EXTRA_DATA, post);
        args.putString(AppIntents.EXTRA_THEME, theme);
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // If no theme was stored, the name of the current app theme is used instead.
        mTheme = args.getString(AppIntents.EXTRA_THEME, getAppTheme().getName());
        mPost = getArguments().getParcelable(AppIntents.EXTRA_DATA);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        mPageContent = new PageContent(getActivity());
        mPageContent.setWebCallbacks(new WebPageView.WebCallbacks() {
            @Override
            public void onWebReady() {
            }

            @Override
            public void onPageFinished(final String url) {
            }

            // Every link click is handed to smartOpen, and returning true reports the click as
            // handled by this fragment.
            @Override
            public boolean onUrlClicked(final String url) {
                DoubanUtils.smartOpen(getActivity(), url, false);
                return true;
            }

            // Returning false reports image and follow clicks as not handled here.
            @Override
            public boolean onImageClicked(final String imgId) {
                return false;
            }

            @Override
            public boolean onFollowClicked(final String id) {
                return false;
            }
        });
        return mPageContent;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The font size comes from the live preference rather than the arguments, so a recreated
        // fragment picks up the current setting.
        mFontSize = getApp().getPreferenceController().getContentFontSize();
        mPageContent.setTheme(mTheme);
        mPageContent.setFontSize(mFontSize);
        mPageContent.setPost(mPost);
        mPageContent.setAutoLoadMedia(true);
        // show runs last, after theme, font size, post and media loading have all been set.
        mPageContent.show();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
