/*
 * Shows the comment thread of one Post and keeps the post's comment count in step with the server.
 * Users can post, quote, vote on, report and delete comments. Views are bound in onCreateView and
 * wired in onViewCreated, and onActivityCreated starts the first load. refresh asks for comments
 * using the first shown comment's id as a since bound, and also asks for top comments when that
 * bound is 0. loadMore uses the last shown comment's id as an until bound. Both paths end in
 * handleComplete, which compares the adapter size with the post count to decide whether paging
 * continues and which empty, error or content state to show.
 */
package com.talderex.daily.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talderex.api.exception.ApiException;
import com.talderex.daily.R;
import com.talderex.daily.adapter.CommentsAdapter;
import com.talderex.daily.api.model.Comment;
import com.talderex.daily.api.model.CommentList;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.PostChangedEvent;
import com.talderex.daily.controller.DataController;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.controller.StateMachine;
import com.talderex.daily.dialog.ShareDialogFragment;
import com.talderex.daily.model.DialogClickListener;
import com.talderex.daily.model.OnItemActionListener;
import com.talderex.daily.support.EditHelper;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.MiscUtils;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.talderex.daily.view.ErrorView;
import com.talderex.daily.view.SoftKeyboardLinearLayout;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.recycler.EndlessRecyclerView;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.ui.dialog.v4.AlertDialogFragment;
import com.mcxiaoke.next.ui.dialog.v4.ProgressDialogFragment;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.NetworkUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jodd.util.StringUtil;

/**
 * Also serves as an AdapterView item click listener. onItemClick opens the same popup as the
 * adapter's item action, anchored at the row's meta view.
 */
@SuppressWarnings("unused")
public class CommentsFragment extends BaseThemedFragment implements
        IRefreshable, AdapterView.OnItemClickListener {

    private static final String TAG = CommentsFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Result of one refresh task. topComments is filled only on a full load. appendTop is set when
     * the refresh started from an existing first comment, so the list is scrolled to the adapter's
     * top offset after the insert.
     */
    static class CommentsBox {
        public CommentList comments;
        public CommentList topComments;
        public boolean appendTop;
    }

    @Bind(R.id.root)
    SoftKeyboardLinearLayout mRootView;
    @Bind(R.id.overlay)
    View mOverlayView;
    @Bind(R.id.recycler_view)
    EndlessRecyclerView mRecyclerView;
    @Bind(R.id.empty)
    ErrorView mErrorView;

    // 回复UI
    @Bind(R.id.lt_comments_footer_input)
    View mInputView;
    @Bind(R.id.lt_comments_footer_login)
    View mLoginView;

    /**
     * Set and cleared around background tasks. While one is true, a second refresh (or load-more)
     * call returns at once instead of queuing another request.
     */
    private volatile boolean mRefreshing;
    private volatile boolean mLoadingMore;
    /**
     * Recomputed in handleComplete. The endless-scroll listener only calls loadMore while this is
     * true.
     */
    private volatile boolean mHasMoreData;
    private Post mPost;

    private CommentsAdapter mAdapter;
    private EditHelper mEditHelper;

    /**
     * Guards the add and remove calls on mVoteTasks made from the vote request and its callbacks.
     */
    private final Object mLock = new Object();

    private volatile boolean mDoVoting;
    /**
     * Ids of comments whose vote request is still pending. An id is added before the request and
     * removed in both callbacks, so tapping the same comment again only shows a slow-down toast.
     */
    private volatile List<Integer> mVoteTasks = new ArrayList<>(5);

    /**
     * Non-null only while a dialog is shown. dismissProgressDialog resets it, so
     * showProgressDialog never stacks a second dialog.
     */
    private ProgressDialogFragment mProgressDialog;

    public CommentsFragment() {
    }


    /**
     * The Post goes in as a parcelable argument, so onCreate can read it back when the framework
     * recreates the fragment.
     */
    public static CommentsFragment newInstance(Post post) {
        final Bundle args = new Bundle();
        args.putParcelable(AppIntents.EXTRA_DATA, post);
        final CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.lt_comments_footer_login)
    void onLoginClick(View v) {
        UIUtils.showLoginForResult(CommentsFragment.this, UIUtils.REQ_COMMENT_AUTH);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refresh and loadMore read mPost.id directly, so a post argument is required.
        mPost = getArguments().getParcelable(AppIntents.EXTRA_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fm_comments,
                container, false);
        // Fills the @Bind fields, which onViewCreated needs before it wires any listener.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The overlay is visible only while the soft keyboard is up (see SoftKeyboardListener).
        // Tapping it takes focus off the input and hides the keyboard.
        final View.OnClickListener overlayListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputView.clearFocus();
                mEditHelper.hideSoftKeyboard();
            }
        };
        mOverlayView.setOnClickListener(overlayListener);
        mRootView.setSoftKeyboardListener(new SoftKeyboardListener());
        // The ErrorView switches between the recycler as content and its own empty, progress, text
        // and image-text states.
        mErrorView.setContentView(mRecyclerView);
        mRecyclerView.addItemDecoration(
                MiscUtils.getDivider(getActivity()));
        mRecyclerView.enable(true);
        mRecyclerView.setOnLoadMoreListener(new EndlessRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(EndlessRecyclerView rv) {
                // Called when scrolling reaches the end. Once handleComplete finds every comment
                // loaded, the flag is false and no further page is requested.
                if (mHasMoreData) {
                    loadMore();
                }
            }
        });
        mAdapter = new CommentsAdapter(getActivity());
        mAdapter.setTextColorLink(getThemeValues().textColorLink);
        mAdapter.setTextColorHighlight(getThemeValues().textColorHighlight);
        // Routes the adapter's per-item actions by menu id: quoted-comment jump, vote, author
        // profile, or the item popup. Unknown ids are ignored.
        mAdapter.setOnItemActionListener(new OnItemActionListener<View, Comment>() {
            @Override
            public void onItemAction(int id, int position, View view, Comment data) {
                switch (id) {
                    case R.id.menu_comment_embed:
                        jumpToRefComment(view, data);
                        break;
                    case R.id.menu_comment_vote:
                        checkCommentVote(view, data);
                        break;
                    case R.id.menu_comment_avatar:
                        showProfile(view, data);
                        break;
                    case R.id.menu_comment_item:
                        showPopup(view, data);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // The send button passes the typed text and the id of the quoted comment, if any, on to
        // doPostComment.
        final EditHelper.EditCallback callback = new EditHelper.EditCallback() {
            @Override
            public void onButtonClick(String content, int type, int refId) {
                doPostComment(content, refId);
            }
        };

        mEditHelper = new EditHelper(getActivity(), mRootView);
        mEditHelper.setCallback(callback);

        // Chooses between the login prompt and the input footer before any data loads.
        checkLogin();

    }

    /**
     * Scrolls to the comment this one quotes, but only if that comment is among those already
     * loaded. indexOf depends on how Comment defines equality.
     */
    private void jumpToRefComment(View view, Comment data) {
        if (view == null || data == null) {
            return;
        }
        // A reference with id 0 or without an author counts as no reference.
        if (data.refComment == null || data.refComment.id == 0 || data.refComment.author == null) {
            return;
        }
        final List<Comment> list = mAdapter.getComments();
        if (list == null || list.isEmpty()) {
            return;
        }
        final Comment refComment = data.refComment;
        final int position = list.indexOf(refComment);
        if (position == -1) {
            return;
        }
        // Posted to the fragment's view, so the scroll runs later on the UI thread rather than
        // inside the item action.
        getView().post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollToPosition(position + 1);
            }
        });
    }

    // 点击赞计数
    private void checkCommentVote(View view, final Comment data) {
        // Comments with id 0 or without an author are ignored, the same way jumpToRefComment
        // treats references.
        if (view == null || data == null
                || data.author == null || data.id == 0) {
            return;
        }
        doVoteComment(data);
    }

    /**
     * Compares the author id with the app's active id string using a null-safe equals. The result
     * is false for a null comment or a null author.
     */
    private boolean isCommentByMe(final Comment comment) {
        return comment != null && comment.author != null
                && StringUtils.nullSafeEquals(comment.author.id, getApp().getActiveIdStr());
    }

    private void showProfile(View view, final Comment data) {
        // Does nothing for authors flagged as special users.
        if (data != null && data.author != null && !data.author.isSpecialUser) {
            UIUtils.showUserProfile(getActivity(), data.author.id, StatUtils.FROM_COMMENTS);
        }
    }

    private void showPopup(View view, final Comment comment) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.comment_popup);
        // The menu inflates with both Report and Delete. Own comments keep Delete and lose Report;
        // everyone else's keep Report and lose Delete.
        if (isCommentByMe(comment)) {
            popupMenu.getMenu().removeItem(R.id.menu_report);
        } else {
            popupMenu.getMenu().removeItem(R.id.menu_delete);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_copy:
                        MiscUtils.copyText(getApp(), comment.content);
                        break;
                    case R.id.menu_quote:
                        // The reference is set in both branches. A logged-out user is sent to
                        // login, and that result returns through onActivityResult with
                        // REQ_COMMENT_AUTH.
                        mEditHelper.setRef(comment);
                        if (getApp().isNotLogin()) {
                            UIUtils.showLoginForResult(getBaseFragment(), UIUtils.REQ_COMMENT_AUTH);
                        } else {
                            mEditHelper.showSoftKeyboard();
                        }
                        break;
                    case R.id.menu_report:
                        showReportDialog(comment);
                        break;
                    case R.id.menu_delete:
                        doDeleteComment(comment);
                        break;
                }
                // Returning true marks every menu click as handled, including ids this switch does
                // not list.
                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }


    private void hideSoftKeyboard() {
        mEditHelper.hideSoftKeyboard();
    }

    private void checkLogin() {
        final boolean isLogin = getApp().isLogin();
        // Exactly one footer is visible: the login prompt when logged out, the input when logged
        // in.
        mLoginView.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        mInputView.setVisibility(!isLogin ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateActionBarTitle();
        // Starts in the empty state. Because the adapter is still empty, the non-manual refresh
        // then shows the full progress view.
        showEmpty();
        refresh(false, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK together with REQ_COMMENT_AUTH is acted on. Any other result is passed to
        // super and otherwise dropped.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case UIUtils.REQ_COMMENT_AUTH:
                        onLoginResult();
                        break;
                }

                break;
        }
    }

    private void onLoginResult() {
        // After a successful login, swaps the footer to the input and redraws every row.
        checkLogin();
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row's anchor for the popup is its item_meta child, not the whole row.
        final Comment comment = (Comment) parent.getItemAtPosition(position);
        if (comment != null) {
            View anchor = ButterKnife.findById(view, R.id.item_meta);
            showPopup(anchor, comment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        // Cancels the tasks that were started with this fragment as their owner argument. It then
        // forgets the pending vote ids.
        getApp().getTaskController().cancelAll(this);
        mVoteTasks.clear();
    }

    private ErrorView getErrorView() {
        return mErrorView;
    }

    private void showContent(boolean animation) {
        // These helpers are called from task callbacks that can arrive after the fragment is
        // detached. The isAdded check skips the UI work in that case.
        if (isAdded()) {
            getErrorView().showContent(animation);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmpty() {
        if (isAdded()) {
            getErrorView().showEmpty();
        }
    }

    private void showText(CharSequence text) {
        if (isAdded()) {
            getErrorView().showText(text);
        }
    }

    private void showText(int resId) {
        if (isAdded()) {
            getErrorView().showText(resId);
        }
    }

    private void showProgress() {
        if (isAdded()) {
            getErrorView().showProgress();
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }


    private void updateActionBarTitle() {
        if (mPost != null) {
            // The title shows mPost.commentsCount, so it is refreshed after every change to that
            // count.
            setActionBarTitle(getString(R.string.comments_footer_text_format, mPost.commentsCount));
        }
    }

    private void refreshComments() {
        refresh(false, false);
    }

    /**
     * Applies only when a refresh started from an existing first comment (appendTop). It jumps
     * straight to the adapter's top offset position.
     */
    private void scrollTopIfNeeds(boolean appendTop) {
        if (appendTop) {
            int offset = mAdapter.getTopOffset();
            mRecyclerView.scrollToPosition(offset);
        }
    }

    /**
     * Shows at most one share prompt for as long as the StateMachine reminder flag stays set. It
     * also needs the preference on and the fragment added and resumed. The flag is set only when
     * the dialog is actually shown.
     */
    private void showShareDialog() {
        final Post post = mPost;
        if (StateMachine.getInstance().isShareReminded()) {
            return;
        }

        if (!getApp().getPreferenceController().isCommentShareDialogEnabled()) {
            return;
        }
        if (isAdded() && isResumed()) {
            ShareDialogFragment dialog = ShareDialogFragment.newInstance(post);
            dialog.show(getFragmentManager(), "share");
            StateMachine.getInstance().setShareReminded(true);
        }
    }


    /**
     * Empty text or a missing post returns silently, and no network returns after a toast. Reply
     * statistics are recorded only when refId > 0, meaning a comment is quoted.
     */
    private void doPostComment(String content, int refId) {
        if (StringUtil.isEmpty(content)) {
            return;
        }
        if (NetworkUtils.isNotConnected(getApp())) {
            AndroidUtils.showToast(getApp(), R.string.error_no_network);
            return;
        }
        final Post post = mPost;
        if (post == null) {
            return;
        }
        if (refId > 0) {
            StatUtils.onCommentReplyEvent(getApp(), refId);
        }
        StatUtils.onCommentSendEvent(getApp(), post.id);
        final TaskCallback<Comment> callback = new SimpleTaskCallback<Comment>() {
            @Override
            public void onTaskSuccess(Comment result, Bundle extras) {
                // On success the quote is cleared and editing is re-enabled. The local count goes
                // up by one for the title, and refresh then pulls in the new comment and applies
                // the server total.
                mEditHelper.setRef(null);
                mEditHelper.enableEditText(true);
                post.commentsCount++;
                updateActionBarTitle();
                refreshComments();
                AndroidUtils.showToast(getApp(), R.string.msg_comment_add_success);
                // Broadcasts the count change so other subscribers that show this post can update.
                Bus.getDefault().post(new PostChangedEvent(post, PostChangedEvent.FLAG_COUNT));
                // 提醒分享
                showShareDialog();
            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                dismissProgressDialog();
                mEditHelper.setRef(null);
                mEditHelper.enableEditText(false);
                ErrorHandler.handleException(getApp(), ex);
            }
        };
        getApp().getTaskController().doPostComment(post.id, content, refId, callback, this);
        // The edit text is disabled as soon as the request is queued, which blocks a second send
        // until a callback runs.
        mEditHelper.disableEditText();
    }

    private void findAndDeleteComment(Comment data) {
        if (data != null) {
            mAdapter.deleteComment(data);
        }
    }

    private void showReportDialog(final Comment comment) {
        // The listener remembers the selected reason (initially index 0). The OK handler reads
        // that choice through getChoice.
        final DialogClickListener listener = new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                super.onClick(dialogInterface, which);
            }
        };
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.menu_report_comment);
        builder.setSingleChoiceItems(R.array.report_reasons, 0, listener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doReportComment(comment, listener.getChoice());
            }
        });
        final AlertDialogFragment dialog = builder.create();
        dialog.show(getFragmentManager(), "comment_report");
    }

    /**
     * Sends the author id with the chosen reason index. The success toast appears at once, without
     * waiting for the task result, and the callback does nothing.
     */
    private void doReportComment(final Comment comment, int reasonId) {
        if (comment == null || comment.author == null) {
            return;
        }
        String from = comment.author.id;
        getApp().getTaskController().doReportComment(from, reasonId, new SimpleTaskCallback<>(), this);
        AndroidUtils.showToast(getApp(), R.string.msg_comment_report_success);
    }

    /**
     * A COMMENT_NOT_FOUND error is treated like success because the comment no longer exists on
     * the server. It is removed locally the same way. Any other failure goes to ErrorHandler.
     */
    private void doDeleteComment(final Comment comment) {
        final Post post = mPost;
        if (post == null || comment == null) {
            return;
        }
        StatUtils.onCommentDeleteEvent(getApp(), post.id);
        final TaskCallback<Comment> callback = new SimpleTaskCallback<Comment>() {
            @Override
            public void onTaskSuccess(Comment result, Bundle extras) {
                onCommentDeleted(post, comment);
            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                boolean handled = false;
                if (ex instanceof ApiException) {
                    final ApiException error = (ApiException) ex;
                    if (error.code == ErrorHandler.ErrorCode.COMMENT_NOT_FOUND) {
                        onCommentDeleted(post, comment);
                        handled = true;
                    }
                }
                if (!handled) {
                    ErrorHandler.handleException(getApp(), ex);
                }
            }
        };
        getApp().getTaskController().doDeleteComment(comment.id, callback, this);
    }

    /**
     * Lowers the count, removes the comment from the adapter and broadcasts the change.
     * handleComplete(null) then recomputes paging and the empty state; for example, deleting the
     * only comment shows the empty tips.
     */
    private void onCommentDeleted(final Post post, final Comment comment) {
        post.commentsCount--;
        updateActionBarTitle();
        findAndDeleteComment(comment);
        AndroidUtils.showToast(getApp(), R.string.msg_comment_delete_success);
        Bus.getDefault().post(new PostChangedEvent(mPost, PostChangedEvent.FLAG_COUNT));
        handleComplete(null);
    }

    /**
     * Ignores comments with id 0 or no author. Otherwise it returns whatever the adapter's update
     * reports.
     */
    private boolean findAndUpdateComment(Comment data) {
        if (data == null || data.id == 0 || data.author == null) {
            return false;
        }

        return mAdapter.updateComment(data);
    }

    /**
     * Toggles the vote. voteUp is the opposite of comment.voted, so an unvoted comment is voted up
     * and a voted one is voted down. Repeated taps while the request is pending are refused with a
     * toast.
     */
    private void doVoteComment(final Comment comment) {
        final Post post = mPost;
        if (post == null || comment == null) {
            return;
        }
        if (mVoteTasks.contains(comment.id)) {
            AndroidUtils.showToast(getApp(), R.string.msg_comment_vote_please_slowly);
            return;
        }
        synchronized (mLock) {
            mVoteTasks.add(comment.id);
        }
        final boolean voteUp = !comment.voted;
        if (voteUp) {
            StatUtils.onCommentVoteUpEvent(getApp(), comment.id);
        } else {
            StatUtils.onCommentVoteDownEvent(getApp(), comment.id);
        }
        final TaskCallback<Comment> callback = new SimpleTaskCallback<Comment>() {
            @Override
            public void onTaskSuccess(Comment result, Bundle extras) {
                LogUtils.v(TAG, "doVoteComment() success, result=" + result);
                if (result != null) {
                    onVoteSuccess(result);
                }
                synchronized (mLock) {
                    // The Integer cast selects remove(Object). A plain int would call remove(int)
                    // and treat the id as a list index.
                    mVoteTasks.remove((Integer) comment.id);
                }

            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                LogUtils.v(TAG, "doVoteComment() failed, ex=" + ex);
                boolean handled = false;
                if (ex instanceof ApiException) {
                    final ApiException error = (ApiException) ex;
                    // The server state differs from the local flag, so local state is set to match
                    // it. Example: count 4, voted false; the user taps, the vote-up fails with
                    // COMMENT_VOTED_ALREADY, and the comment becomes count 5, voted true.
                    if (error.code == ErrorHandler.ErrorCode.COMMENT_VOTED_ALREADY) {
                        comment.voteCount++;
                        comment.voted = true;
                        mAdapter.notifyDataSetChanged();
                        handled = true;
                    } else if (error.code == ErrorHandler.ErrorCode.COMMENT_NOT_VOTED_YET) {
                        comment.voteCount--;
                        comment.voted = false;
                        mAdapter.notifyDataSetChanged();
                        handled = true;
                    }


                }
                if (!handled) {
                    ErrorHandler.handleException(getApp(), ex);
                }
                synchronized (mLock) {
                    mVoteTasks.remove((Integer) comment.id);
                }

            }
        };
        LogUtils.v(TAG, "doVoteComment() " + (voteUp ? "vote up" : "vote down") + " id=" + comment.id);
        getApp().getTaskController().doVoteComment(comment.id, voteUp, callback, this);
    }

    private void onVoteSuccess(Comment result) {
        findAndUpdateComment(result);
    }

    @Override
    public void refresh(final boolean clearable, boolean manual) {
        // Returns at once while another refresh is running, whatever the arguments.
        if (isRefreshing()) {
            return;
        }
        if (clearable) {
            // Clearing empties the adapter and also forces since to 0 below, which turns this into
            // a full load with top comments.
            mAdapter.clear();
        }
        setRefreshing(true);
        final Post post = mPost;
        final int id = post.id;
        final Comment topComment = mAdapter.getFirstComment();
        // Example: first shown comment id 120 without clearing gives since 120, expand false and
        // appendTop true. An empty or cleared list gives since 0 and expand true, so top comments
        // are fetched too.
        final int since = clearable || topComment == null ? 0 : topComment.id;
        final boolean expand = since != 0 ? false : true;
        final Callable<CommentsBox> callable = new Callable<CommentsBox>() {
            @Override
            public CommentsBox call() throws Exception {
                final DataController dc = getApp().getDataController();
                final CommentsBox result = new CommentsBox();
                // Requests a page of 20 with the since bound and an until bound of 0.
                final CommentList commentList = dc.getComments(id, 20, since, 0);
                result.comments = commentList;
                if (expand) {
                    // A failure to get top comments is logged and swallowed, so the main page
                    // still arrives.
                    try {
                        final CommentList topCommentList = dc.getTopComments(id);
                        result.topComments = topCommentList;
                    } catch (Exception e) {
                        // do not fail request if failed to fetch top comments
                        LogUtils.e(TAG, "refresh() failed to fetch top comments ,error=" + e);
                    }
                } else {
                    result.appendTop = true;
                }
                return result;
            }
        };
        final TaskCallback<CommentsBox> callback = new SimpleTaskCallback<CommentsBox>() {
            @Override
            public void onTaskSuccess(CommentsBox result, Bundle extras) {
                LogUtils.v(TAG, "refresh() top comment=" + result.topComments);
                LogUtils.v(TAG, "refresh() all comment=" + result.comments);
                onTopCommentsOk(result.topComments);
                onRefreshOk(result.comments, clearable, result.appendTop);
            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                onRefreshError(ex, clearable);
            }
        };

        getApp().getTaskController().add(callable, callback, this);
        // Manual refreshes show no progress here. Otherwise the full progress view appears when
        // the list is empty, and only the indicator when it already has rows.
        if (!manual) {
            if (mAdapter.isEmpty()) {
                showProgress();
            } else {
                showProgressIndicator();
            }
        }
    }

    @Override
    public void loadMore() {
        // Returns while a load-more is already running, which stops the scroll listener from
        // sending duplicate page requests.
        if (isLoadingMore()) {
            return;
        }
        setLoadingMore(true);
        final Post data = mPost;
        final int id = data.id;
        final Comment lastComment = mAdapter.getLastComment();
        // Uses the last shown comment's id as the until bound, or 0 when the list is empty. since
        // is 0 and the page size is 20, as in refresh.
        final int until = lastComment == null ? 0 : lastComment.id;
        final TaskCallback<CommentList> callback = new SimpleTaskCallback<CommentList>() {
            @Override
            public void onTaskSuccess(CommentList result, Bundle extras) {
                onLoadMoreOk(result);
            }

            @Override
            public void onTaskFailure(Throwable ex, Bundle extras) {
                onLoadMoreError(ex);
            }
        };
        getApp().getTaskController().doGetComments(id, 20, 0, until, callback, this);
    }


    private void onTopCommentsOk(CommentList data) {
        // A null list or a total of 0 leaves the adapter's top comments unchanged.
        if (data == null || data.total == 0) {
            return;
        }
        mAdapter.setTopComments(data.comments);
    }


    public void onRefreshOk(CommentList data, boolean clearable, boolean appendTop) {
        // The server total replaces the local count. Only when they differ is the post stored in
        // DataHolder and a change event posted.
        if (data != null && data.total != mPost.commentsCount) {
            mPost.commentsCount = data.total;
            DataHolder.getInstance().putPostState(mPost);
            Bus.getDefault().post(new PostChangedEvent(mPost, PostChangedEvent.FLAG_COUNT));
        }
        if (data == null || data.comments == null || data.comments.isEmpty()) {
            LogUtils.v(TAG, "onRefreshOk, received no data.");
        } else {
            LogUtils.v(TAG, "onRefreshOk, received data size:" + data.comments.size());
            // The adapter gets the post author's id (null if the post has no author) and the new
            // total before the page is inserted.
            final String hostId = mPost.author == null ? null : mPost.author.id;
            mAdapter.setAuthorId(hostId);
            mAdapter.setTotal(mPost.commentsCount);
            mAdapter.insertComments(data.comments);
            scrollTopIfNeeds(appendTop);
        }
        onRefreshComplete(null);
    }

    public void onRefreshError(Throwable ex, boolean clearable) {
        onRefreshComplete(ex);
    }

    public void onRefreshComplete(Throwable ex) {
        LogUtils.v(TAG, "onRefreshComplete() ex=" + ex);
        // When detached, nothing is reset, including the refreshing flag.
        if (!isAdded()) {
            return;
        }
        hideProgressIndicator();
        updateActionBarTitle();
        setRefreshing(false);
        handleComplete(ex);
    }

    public void onLoadMoreOk(CommentList data) {
        LogUtils.v(TAG, "onLoadMoreOk()");
        if (data != null) {
            // The count follows the server total here too, but load-more posts no change event.
            mPost.commentsCount = data.total;
        }
        if (data == null || data.comments == null || data.comments.isEmpty()) {
            LogUtils.v(TAG, "onLoadMoreOk, received no data.");
        } else {
            LogUtils.v(TAG, "onLoadMoreOk, received some data.");
            mAdapter.setTotal(mPost.commentsCount);
            mAdapter.appendComments(data.comments);
        }
        onLoadMoreComplete(null);
    }

    public void onLoadMoreError(Throwable ex) {
        LogUtils.v(TAG, "onLoadMoreError() ex=" + ex);

        onLoadMoreComplete(ex);
    }

    public void onLoadMoreComplete(Throwable ex) {
        LogUtils.v(TAG, "onLoadMoreComplete() ex=" + ex);

        if (!isAdded()) {
            return;
        }
        updateActionBarTitle();
        setLoadingMore(false);
        // Tells the endless list that this load has finished, whether it succeeded or failed.
        mRecyclerView.onComplete();
        handleComplete(ex);
    }

    private void handleComplete(Throwable ex) {
        // mHasMoreData is true only when the post count exceeds the loaded count. Example: count
        // 45 with 40 loaded keeps paging. With all 45 loaded, endless loading is turned off and
        // the no-more text is shown. A null post also stops paging.
        final int size = mAdapter.getComments().size();
        final boolean empty = size == 0;
        mHasMoreData = mPost == null ? false : mPost.commentsCount > size;
        if (!mHasMoreData) {
            mRecyclerView.enable(false);
            mRecyclerView.showText(getString(R.string.comment_no_more_data));
        }
        if (ex == null) {
            if (empty) {
                mErrorView.showImageText(R.string.msg_comments_empty_tips);
            } else {
                showContent(false);
            }
        } else {
            int errorTextId = ErrorHandler.getErrorMessageId(getApp(), ex);
            errorTextId = R.string.error_comment_list_load_failed;
            // On failure with no rows, the message appears in the error view. With rows already
            // shown, it only toasts and keeps the list visible.
            if (empty) {
                mErrorView.showImageText(errorTextId);
            } else {
                AndroidUtils.showToast(getApp(), errorTextId);
                showContent(false);
            }
        }

    }

    private boolean isRefreshing() {
        return mRefreshing;
    }

    private void setRefreshing(boolean b) {
        mRefreshing = b;
    }

    private boolean isLoadingMore() {
        return mLoadingMore;
    }

    private void setLoadingMore(boolean b) {
        mLoadingMore = b;
    }


    /**
     * Called as the keyboard opens or closes. The overlay visibility change is posted to the root
     * view, so it runs as a separate step on the UI thread.
     */
    private class SoftKeyboardListener implements SoftKeyboardLinearLayout.SoftKeyboardListener {

        @Override
        public void onSoftKeyboardChanged(final boolean show, final int height) {
            LogUtils.v(TAG, "onSoftKeyboardChanged() show=" + show + " height=" + height);
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    mOverlayView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }

    }


    /**
     * Creates the dialog only when none is showing, and makes it non-cancelable so the user cannot
     * dismiss it.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialogFragment.create("", getString(R.string.comment_send_progress_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show(getFragmentManager());
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            // The state-loss variant lets this run after the fragment's state is saved, as it can
            // from onDestroy.
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

}
