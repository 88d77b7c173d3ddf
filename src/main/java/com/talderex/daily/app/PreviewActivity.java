/*
 * Shows a preview of one post fetched by id, rendered in a PreviewFragment with a chosen theme and
 * CSS version, with menu tools for inspecting and changing that rendering. onCreate resolves the
 * id from the intent and starts doGetPost. Its success path goes through onPostReady, which stores
 * the post, rebuilds the options menu and replaces the container fragment. mPost, mId and mTheme
 * are shared state: menu actions change the theme or CSS version and call reloadPreview, and a
 * CSSUpdateEvent also reloads. The HTML, CSS and raw post views read mPost and the CSS found for
 * its version and mTheme.
 */
package com.talderex.daily.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.common.event.CSSUpdateEvent;
import com.talderex.daily.fragment.PreviewFragment;
import com.talderex.daily.service.RemoteCSSService;
import com.talderex.daily.util.CSSUtils;
import com.talderex.daily.util.ErrorHandler;
import com.talderex.daily.util.UIUtils;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.Charsets;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.IOUtils;

import java.io.IOException;

public class PreviewActivity extends BaseSwipeBackActivity {
    private static final String TAG = PreviewActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Ids for menu entries added without resource ids; 7001 to 7005 map to CSS versions 1 to 5 in
     * onOptionsItemSelected.
     */
    private static final int MENU_ITEM_REVIEW_POST = 7000;
    private static final int MENU_ITEM_CSS_V1 = 7001;
    private static final int MENU_ITEM_CSS_V2 = 7002;
    private static final int MENU_ITEM_CSS_V3 = 7003;
    private static final int MENU_ITEM_CSS_V4 = 7004;
    private static final int MENU_ITEM_CSS_V5 = 7005;

    /**
     * mId starts as the requested id and is replaced by the loaded post's id; mTheme starts from
     * the application theme and the menu toggles it.
     */
    private int mId;
    private String mTheme;
    private Post mPost;


    @Bind(R.id.text)
    TextView mTextView;
    @Bind(R.id.container)
    ViewGroup mContainer;

    /**
     * The fragment last placed in the container, kept so removePreview can take it out before a
     * refetch.
     */
    private Fragment mFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For VIEW or "com.talderex.daily" actions, the id is the last path segment of the data URI,
        // so ".../123" gives 123. Otherwise it comes from the extra. A missing or non-numeric
        // segment leaves 0, and any id below 1 closes the screen before the layout is set.
        int id = 0;
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) || "com.talderex.daily".equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    id = Integer.parseInt(uri.getLastPathSegment());
                } catch (Exception e) {
                }
            }
        } else {
            id = intent.getIntExtra(AppIntents.EXTRA_ID, 0);
        }
        if (id < 1) {
            finish();
            return;
        }

        // 预览文章时使用最新的CSS
        RemoteCSSService.updateLatest(this);

        // mTheme has to be set before the first preview is built, since both PreviewFragment and
        // findCSS use it.
        mId = id;
        mTheme = getApp().getAppTheme().getName();
        setContentView(R.layout.act_preview);
        ButterKnife.bind(this);

        showProgressIndicator();
        setActionBar();
        doGetPost(id);
    }

    private void setActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_title_preview);
    }

    /**
     * Items are added only once a post has loaded, and onPostReady calls invalidateOptionsMenu to
     * rebuild the menu with them. Every entry goes to the overflow menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mPost != null) {
            final MenuItem refreshPost = menu.add(Menu.NONE, R.id.menu_refresh,
                    0, R.string.menu_reload);
            refreshPost.setIcon(getThemeValues().abIconRefreshResId);
            refreshPost.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            final MenuItem switchTheme = menu.add(Menu.NONE, R.id.menu_switch_theme,
                    0, R.string.menu_switch_theme);
            switchTheme.setIcon(getThemeValues().abIconShareResId);
            switchTheme.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            final MenuItem refreshCSS = menu.add(Menu.NONE, R.id.menu_refresh_css,
                    0, R.string.menu_refresh_css);
            refreshCSS.setIcon(getThemeValues().abIconShareResId);
            refreshCSS.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            final MenuItem html = menu.add(Menu.NONE, R.id.menu_review_html,
                    0, R.string.menu_review_html);
            html.setIcon(getThemeValues().abIconShareResId);
            html.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            final MenuItem css = menu.add(Menu.NONE, R.id.menu_review_css,
                    0, R.string.menu_review_css);
            css.setIcon(getThemeValues().abIconShareResId);
            css.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            // These debug entries use the numeric ids above, and their titles are literal strings
            // rather than resources.
            menu.add(Menu.NONE, MENU_ITEM_REVIEW_POST, 0, "查看POST内容");
            menu.add(Menu.NONE, MENU_ITEM_CSS_V1, 0, "使用CSS_V1");
            menu.add(Menu.NONE, MENU_ITEM_CSS_V2, 0, "使用CSS_V2");
            menu.add(Menu.NONE, MENU_ITEM_CSS_V3, 0, "使用CSS_V3");
            menu.add(Menu.NONE, MENU_ITEM_CSS_V4, 0, "使用CSS_V4");
            menu.add(Menu.NONE, MENU_ITEM_CSS_V5, 0, "使用CSS_V5");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until a post, an id and a theme are all present, every selection is consumed and
        // ignored.
        boolean ret = true;
        int id = item.getItemId();
        if (mPost == null || mId == 0 || mTheme == null) {
            return ret;
        }
        // Reload removes the current fragment and refetches by mId. This branch returns true
        // without calling the superclass, unlike the others.
        if (id == R.id.menu_refresh) {
            AndroidUtils.showToast(this, R.string.msg_preview_refresh_post_data);
            // 重新获取Post内容
            removePreview();
            doGetPost(mId);
        } else {
            // Any value other than "dark" switches to "dark", so "light" and unknown values both
            // become "dark", while "dark" becomes "light".
            if (id == R.id.menu_switch_theme) {
                // 切换主题并刷新页面
                if ("dark".equals(mTheme)) {
                    mTheme = "light";
                } else {
                    mTheme = "dark";
                }
                reloadPreview();
                final String msg = getString(R.string.msg_preview_switch_theme_format, mTheme);
                AndroidUtils.showToast(this, msg);
            } else if (id == R.id.menu_refresh_css) {
                // 强制更新CSS本地缓存并重新加载页面
                int version = mPost.cssVersion;
                // The page itself reloads only when the resulting CSSUpdateEvent reaches
                // onEventMainThread.
                RemoteCSSService.updateVersionIgnoreCache(this, version);
            } else if (id == R.id.menu_review_html) {
                // 查看HTML代码
                UIUtils.showConsole(this, "HTML源码", getHtmlData());
            } else if (id == R.id.menu_review_css) {
                // 查看现在使用的CSS代码
                UIUtils.showConsole(this, "CSS源码", getCssData());
            } else if (id == MENU_ITEM_REVIEW_POST) {
                UIUtils.showConsole(this, "POST内容", getPostData());
            } else {
                // Maps ids 7001 to 7005 to versions 1 to 5. Any other id leaves 0, so nothing
                // changes and only the superclass sees the item.
                int cssVersion = 0;
                switch (id) {
                    case MENU_ITEM_CSS_V1:
                        cssVersion = 1;
                        break;
                    case MENU_ITEM_CSS_V2:
                        cssVersion = 2;
                        break;
                    case MENU_ITEM_CSS_V3:
                        cssVersion = 3;
                        break;
                    case MENU_ITEM_CSS_V4:
                        cssVersion = 4;
                        break;
                    case MENU_ITEM_CSS_V5:
                        cssVersion = 5;
                        break;
                }
                if (cssVersion > 0 && mPost != null) {
                    // Overwrites the version on the held post, so later HTML and CSS views and
                    // reloads use it until the post is fetched again.
                    mPost.cssVersion = cssVersion;
                    reloadPreview();
                    final String msg = getString(R.string.msg_preview_switch_css_version_format,
                            cssVersion);
                    AndroidUtils.showToast(this, msg);
                }
            }
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Any CSS update event reloads the preview with the held post; before a post has loaded,
     * reloadPreview does nothing.
     */
    @BusReceiver
    public void onEventMainThread(CSSUpdateEvent event) {
        AndroidUtils.showToast(this, R.string.msg_preview_css_update_to_date);
        reloadPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * Called only from doGetPost's success callback, always with a non-null post.
     */
    private void onPostReady(final Post post) {
        mPost = post;
        mId = post.id;
        invalidateOptionsMenu();
        showPreview(post);
    }

    /**
     * commitAllowingStateLoss is used because this runs from task callbacks and event handlers
     * that can come after the state is saved. The callers here pass only a non-null post, which
     * showInfo needs.
     */
    private void showPreview(Post post) {
        if (post != null) {
            final Fragment fragment = PreviewFragment.newInstance(post, mTheme);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
            mFragment = fragment;
        }

        showInfo(post);
    }

    private void reloadPreview() {
        Post post = mPost;
        if (post != null) {
            showPreview(post);
        }
    }

    /**
     * Removes the fragment but leaves mFragment set; the next showPreview replaces the container's
     * content anyway.
     */
    private void removePreview() {
        if (mFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.remove(mFragment).commitAllowingStateLoss();
        }
    }

    /**
     * With id 12, CSS version 3 and theme dark, the text after the fixed label reads id=12, css=3,
     * then the post type, then theme=dark followed by a trailing space.
     */
    private void showInfo(Post post) {
        StringBuilder sb = new StringBuilder();
        sb.append("文章信息: ");
        sb.append("id=").append(post.id).append(", ");
        sb.append("css=").append(post.cssVersion).append(", ");
        sb.append("type=").append(post.type).append(", ");
        sb.append("theme=").append(mTheme).append(" ");
        mTextView.setText(sb);
        mTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Queues the fetch under this activity, then shows the indicator and hides the info line until
     * the post arrives. A null result closes the screen; a failure leaves it open with the
     * indicator hidden and passes the error to ErrorHandler.
     */
    private void doGetPost(int id) {
        TaskCallback<Post> callback = new SimpleTaskCallback<Post>() {
            @Override
            public void onTaskSuccess(Post post, Bundle extras) {
                hideProgressIndicator();
                if (post == null) {
                    finish();
                } else {
                    onPostReady(post);
                }
            }

            @Override
            public void onTaskFailure(Throwable e, Bundle extras) {
                hideProgressIndicator();
                ErrorHandler.handleException(getApp(), e);
            }
        };
        getApp().getTaskController().doGetPrivatePost(id, callback, this);

        showProgressIndicator();
        mTextView.setText(null);
        mTextView.setVisibility(View.GONE);
    }

    /**
     * The full string form of the post for the console, or an error text if no post has loaded
     * yet.
     */
    private String getPostData() {
        if (mPost == null) {
            return "ERROR: POST IS NULL.";
        }
        return mPost.toFullString();
    }

    /**
     * Builds a page skeleton where %1$s becomes the CSS location from findCSS for the post's
     * version and the current theme; the other stylesheet and the scripts are app assets. A post
     * with id 0 counts as missing.
     */
    private String getHtmlData() {
        if (mPost == null || mPost.id == 0) {
            return "ERROR: POST IS NULL.";
        }
        String format = "<!DOCTYPE HTML>\n"
                + "<html>\n"
                + "<head>\n"
                + "<title></title>\n"
                + "<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />\n"
                + "<link rel=\"stylesheet\" href=\"%1$s\">\n"
                + "<link rel=\"stylesheet\" href=\"file:///android_asset/css/dev.css\">\n"
                + "</head>\n"
                + "<body>\n"
                + "<div id=\"page_content\"></div>\n"
                + "<script src=\"file:///android_asset/js/jquery.js\"></script>\n"
                + "<script src=\"file:///android_asset/js/app.js\"></script>\n"
                + "</body>\n"
                + "</html>";
        String cssValue = findCSS(mPost.cssVersion);
        return String.format(format, cssValue);
    }

    /**
     * Reads the content at the CSS location from findCSS as UTF-8 text; a read failure becomes an
     * error string instead of an exception.
     */
    private String getCssData() {
        String ret = null;
        if (mPost == null || mPost.id == 0) {
            ret = "ERROR: POST IS NULL.";
        } else {
            String css = findCSS(mPost.cssVersion);
            try {
                ret = IOUtils.readString(css, Charsets.UTF_8);
            } catch (IOException e) {
                ret = "ERROR IN READ CSS:" + e;
            }
        }
        return ret;
    }

    /**
     * Depends on mTheme, so switching the theme changes which CSS is found for the same version.
     */
    private String findCSS(int targetVersion) {
        String css = CSSUtils.findCSS(this, targetVersion, mTheme);
        return css;
    }

}
