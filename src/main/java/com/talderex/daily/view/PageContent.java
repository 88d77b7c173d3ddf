/*
 * Shows one post in a pull-to-refresh web view, wrapped by an error view that switches between
 * progress, content and empty. setPost resets a three-stage state, and prepare or show then moves
 * it forward. The first step rewrites the post HTML so its tagged pictures and avatars point at
 * placeholders, with their real and cached locations kept in data attributes. After the page
 * reports ready, a later step requests the real images. Finished images come back through a
 * per-request callback or the event bus, and both map a URL or tag to an element id in the page.
 * show and exit bracket a read, recording start, end, and quit or break statistics.
 */
package com.talderex.daily.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.api.model.DailyAuthor;
import com.talderex.daily.api.model.ImageBox;
import com.talderex.daily.api.model.Post;
import com.talderex.daily.common.event.ImageLoadedEvent;
import com.talderex.daily.controller.DataHolder;
import com.talderex.daily.image.ImageCallback;
import com.talderex.daily.image.ImageConfig;
import com.talderex.daily.image.ImageRequestInfo;
import com.talderex.daily.image.WebImageLoader;
import com.talderex.daily.service.ReadMarkService;
import com.talderex.daily.support.PullToRefreshWebPageView;
import com.talderex.daily.util.StatUtils;
import com.talderex.daily.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jodd.jerry.Jerry;
import jodd.jerry.JerryNodeFunction;
import jodd.lagarto.dom.Node;

/**
 * Acts as the callback sink and scroll listener for its own WebPageView. Follow and URL clicks are
 * forwarded to an outside WebCallbacks, while image clicks are handled here.
 */
public class PageContent extends FrameLayout implements WebPageView.WebCallbacks, WebPageView.OnScrollChangedListener {
    public static final String TAG = PageContent.class.getSimpleName();
    public static final boolean DEBUG = false;

    /**
     * Class selectors for img elements outside the post photo list that still get placeholder
     * rewriting and their own image loads; see setStImageTags.
     */
    private static final String CACHE_IMAGE_CLS = ".cache-img";
    private static final String CACHE_AVATAR_CLS = ".cache-avatar";

    /**
     * Remaining distance below the viewport under which the page counts as scrolled to its end;
     * see onScrollChanged.
     */
    private static final int MIN_DISTANCE = 40;
    private static final long MAX_READ_DURATION = 30 * 60 * 1000;
    /**
     * Load stages: NOT_READY means the page HTML has not been set, CONTENT_READY means the web
     * view reported ready, and MEDIA_READY means image requests have been issued. checkContent
     * moves one step per call.
     */
    private static final int STATE_NOT_READY = 0;
    private static final int STATE_CONTENT_READY = 1;
    private static final int STATE_MEDIA_READY = 2;

    @Bind(R.id.empty)
    ErrorView mErrorView;
    @Bind(R.id.container)
    PullToRefreshWebPageView mPullToRefreshWebPageView;

    private Post mPost;
    private String mFrom;

    private WebPageView mWebView;
    private WebPageView.WebCallbacks mWebCallbacks;

    private List<ImageBox> mPhotos;
    private List<ImageBox> mSpecialPhotos;

    /**
     * Maps each requested image URL to the page element id it fills, so an ImageLoadedEvent that
     * carries only a URL can be routed. A second request for the same URL keeps only the later id.
     */
    private Map<String, String> mImageUrlMap = new HashMap<String, String>();
    /**
     * Set in show and subtracted in exit to get the read duration; -1 until show runs after a
     * reset.
     */
    private long mStartTime = -1L;
    /**
     * Limits the end-of-read statistic to one send per reset, while mReadComplete records that the
     * bottom was reached at all and chooses quit over break in exit.
     */
    private boolean mReadEndEventDone = false;
    private boolean mReadComplete = false;
    /**
     * True between show and exit. setImage and loadAuthorMark do nothing while it is false, so
     * results that arrive for a page not on screen are dropped.
     */
    private boolean mDisplayed;
    private String mTheme;
    private WebImageLoader mWebImage;
    private boolean mAutoLoadMedia;
    private int mState = STATE_NOT_READY;

    public PageContent(Context context) {
        super(context);
        setUp(context);
    }

    public PageContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public PageContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);
    }

    /**
     * Shared by every constructor. The layout is inflated before binding so the bound fields
     * exist. The error view gets the refresh view as its content, and the bus registration made
     * here is undone in onDestroy.
     */
    private void setUp(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cv_page_content, this);
        ButterKnife.bind(this);
        mErrorView.setContentView(mPullToRefreshWebPageView);
        mErrorView.showContent(false);
        mWebView = mPullToRefreshWebPageView.getRefreshableView();
        mWebImage = new WebImageLoader(getContext());
        mPhotos = new ArrayList<>();
        mSpecialPhotos = new ArrayList<>();
        Bus.getDefault().register(this);
    }

    public void setWebCallbacks(WebPageView.WebCallbacks webCallbacks) {
        mWebCallbacks = webCallbacks;
    }

    /**
     * Replaces the photo list and resets the stage so the next prepare or show rebuilds the page.
     * Auto-load is switched off again, so callers set it after setPost.
     */
    public void setPost(Post post) {
        mPost = post;
        mPhotos = post.photos;
        mState = STATE_NOT_READY;
        mAutoLoadMedia = false;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    /**
     * The theme is also kept for choosing placeholder and default avatar URLs the next time the
     * HTML is built.
     */
    public void setTheme(String theme) {
        mTheme = theme;
        mWebView.setTheme(theme);
    }

    public void enablePullToRefresh() {
        mPullToRefreshWebPageView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    public void disablePullToRefresh() {
        mPullToRefreshWebPageView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    public void setAutoLoadMedia(boolean autoLoadMedia) {
        mAutoLoadMedia = autoLoadMedia;
    }

    /**
     * Marks the page visible and starts the read timer before checkContent, so images loaded from
     * here on can reach the page. mPost must be set, because the start statistic reads mPost.id
     * without a check.
     */
    public void show() {
        mDisplayed = true;
        mStartTime = System.currentTimeMillis();
        checkContent();
        saveReadMark();
        StatUtils.onPostStartEvent(getContext(), mPost.id, mFrom);
    }

    /**
     * Moves the stage forward without marking the page displayed. If images load now, setImage
     * ignores their results while mDisplayed is false.
     */
    public void prepare() {
        checkContent();
    }

    /**
     * The first call in NOT_READY sets the HTML, a call after onWebReady issues the media loads,
     * and once MEDIA_READY further calls do nothing.
     */
    private void checkContent() {
        switch (mState) {
            case STATE_NOT_READY:
                showWebPage();
                break;
            case STATE_CONTENT_READY:
                loadMedias();
                break;
            case STATE_MEDIA_READY:
                break;
        }
    }

    public void updateFooter(Post next) {
        mPullToRefreshWebPageView.setFooterLayout(next);
        // 没有下一篇可以自动滚到底部，有下一篇就不能自动滚到底部
        mPullToRefreshWebPageView.setDoScroll(next == null);
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<WebPageView> onRefreshListener) {
        mPullToRefreshWebPageView.setOnRefreshListener(onRefreshListener);
    }

    public void setFontSize(int size) {
        mWebView.setDefaultFontSize(size);
    }

    public void setFontFace(String face) {
        mWebView.setFontFace(face);
    }

    /**
     * Afterwards mWebView is null. onResume, onPause, setImage and showWebPage check for that, but
     * setTheme, setFontSize, setFontFace and reset do not, so they must not run after this.
     */
    public void destroyWebView() {
        removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
    }

    public WebPageView getWebView() {
        return mWebView;
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * Returns the view to its pre-load state for reuse. It ends any refresh, restores auto-scroll
     * and the footer, forgets URL mappings and read flags, blanks the page and shows the empty
     * view. mPost and mDisplayed keep their values.
     */
    public void reset() {
        mPullToRefreshWebPageView.onRefreshComplete();
        mPullToRefreshWebPageView.setDoScroll(true);
        mPullToRefreshWebPageView.setFooterLayout(null);
        mImageUrlMap.clear();
        mStartTime = -1L;
        mReadEndEventDone = false;
        mReadComplete = false;
        mState = STATE_NOT_READY;
        mAutoLoadMedia = false;
        mWebView.loadUrl("about:blank");
        mErrorView.showEmpty();
    }

    public void onDestroy() {
        Bus.getDefault().unregister(this);
        destroyWebView();
    }

    /**
     * Cancels pending image loads and reports the time since show as a quit when the bottom was
     * reached, otherwise as a break.
     */
    public void exit() {
        mDisplayed = false;
        mWebImage.cancel();
        long duration = System.currentTimeMillis() - mStartTime;
        if (mPost != null) {
            if (mReadComplete) {
                StatUtils.onPostQuitEvent(getContext(), mPost.id, mFrom, duration);
            } else {
                StatUtils.onPostBreakEvent(getContext(), mPost.id, mFrom, duration);
            }
        }
    }


    /// WebImageLoader Callback

    @BusReceiver
    public void onEventMainThread(ImageLoadedEvent event) {
        // This is the bus path for finished images. Only URLs this page requested have an id in
        // mImageUrlMap, so events for any other URL are ignored.
        String url = event.getUrl();
        String imgId = mImageUrlMap.get(url);
        if (StringUtils.isNotEmpty(imgId)) {
            setImage(imgId);
        }
    }

    /// WebCallbacks Impl

    private void showWebPage() {
        // Progress shows until onWebReady switches to the content. The web view then reports back
        // through this object's callbacks and scroll listener.
        mErrorView.showProgress();
        if (mWebView != null) {
            mWebView.setCallbacks(this);
            mWebView.setOnScrollChangedListener(this);
            // buildContent runs before setData, so the page receives img tags that are already
            // rewritten.
            mWebView.setData(mPost, buildContent(mPost));
        }
    }

    /**
     * Returns an empty string for empty content. Otherwise it parses the HTML, rewrites the tagged
     * photos and author avatars, then the cache-class images, and writes the whole document back
     * out.
     */
    private String buildContent(Post post) {
        List<ImageBox> imgList = post.photos;
        String html = "";
        if (StringUtils.isEmpty(post.content)) {
            return html;
        }
        Jerry doc = Jerry.jerry(post.content);
        setImageTags(post, imgList, doc);
        setStImageTags(doc);
        html = doc.htmlAll(false);
        return html;
    }

    /**
     * 先把图片链接设置上
     * 这样页面马上就能与用户交互
     *
     * @param post
     * @param imgList
     * @param doc
     */
    private void setImageTags(Post post, List<ImageBox> imgList, Jerry doc) {
        // author avatar
        if (post.author != null) {
            String avatarUrl = post.author.avatar;
            // Two page elements show the author avatar, and both receive the same placeholder and
            // source.
            modifyAvatarImg(avatarUrl, doc.$("#author_avatar"));
            modifyAvatarImg(avatarUrl, doc.$("#author_avatar2"));
        }
        // images in content
        if (imgList != null && imgList.size() > 0) {
            for (ImageBox box : imgList) {
                // A photo's tag must equal an element id in the content for its img to be
                // rewritten. The medium size supplies the URL, width and height.
                modifyPhotoImg(box.medium, doc.$("#" + box.tag));
            }
        }
    }

    /**
     * 查找页面里用 cache-img 或 cache-avatar class 标注的图片或头像 img
     * 自动给这些 img 元素加上 id 属性，
     * 设置 src data-src data-none data-cache 属性，
     * 并把这些图片加入特殊图片列表，
     * 以方便加载完成后设置真实图片时使用。
     *
     * @param doc
     */
    private void setStImageTags(Jerry doc) {
        // 处理正文内图片
        Jerry st = doc.$(CACHE_IMAGE_CLS);
        st.each(new JerryNodeFunction() {
            @Override
            public boolean onNode(Node node, int i) {
                String imgUrl = node.getAttribute("src");
                // The id comes from the src hash; for example, a src hashing to -42 gives img_-42.
                // Identical src values share one id, and that id later keys the image load and
                // setImage.
                String id = "img_" + imgUrl.hashCode();
                node.setAttribute("id", id);
                modifyPhotoImg(imgUrl, node);
                ImageBox.Image image = new ImageBox.Image();
                image.url = imgUrl;
                ImageBox box = new ImageBox();
                box.tag = id;
                box.medium = image;
                // Recorded so loadImages requests it along with the post photos. The box carries
                // only a tag and a URL, with no size.
                mSpecialPhotos.add(box);
                return true;
            }
        });
        // 处理内容头像
        Jerry sa = doc.$(CACHE_AVATAR_CLS);
        sa.each(new JerryNodeFunction() {
            @Override
            public boolean onNode(Node node, int i) {
                // Same id scheme as the content images, but with the avatar placeholder
                // attributes.
                String avatarUrl = node.getAttribute("src");
                String id = "img_" + avatarUrl.hashCode();
                node.setAttribute("id", id);
                modifyAvatarImg(avatarUrl, node);
                ImageBox.Image image = new ImageBox.Image();
                image.url = avatarUrl;
                ImageBox box = new ImageBox();
                box.tag = id;
                box.medium = image;
                mSpecialPhotos.add(box);
                return true;
            }
        });
    }

    /**
     * Node variant for cache-class images. The visible src becomes the theme's placeholder,
     * data-src keeps the real URL, and data-cache holds the local file path that ImageConfig gives
     * for that URL.
     */
    private void modifyPhotoImg(String url, Node img) {
        if (img != null) {
            MainApp app = MainApp.get();
            String blankImageUri = app.getAppTheme().getWebImageDefault(mTheme);
            String cache = ImageConfig.getFilePath(getContext(), url);
            img.setAttribute("src", blankImageUri);
            img.setAttribute("data-src", url);
            img.setAttribute("data-none", blankImageUri);
            img.setAttribute("data-cache", cache);
        }
    }

    /**
     * Unlike the Node variant, this uses a fixed blank asset as placeholder and adds the
     * content-pic class. It also stores width and height data and sets a background colour chosen
     * by dark mode.
     */
    private void modifyPhotoImg(ImageBox.Image pic, Jerry img) {
        if (img != null) {
            MainApp app = MainApp.get();
            boolean darkMode = app.getAppTheme().isDarkMode();
            String bg = darkMode ? "#606060" : "#ededed";
            String url = pic.url;
            String cache = ImageConfig.getFilePath(getContext(), url);
            img.attr("src", "file:///android_asset/img/blank.gif");
            img.addClass("content-pic");
            img.attr("data-src", url);
            img.attr("data-width", "" + pic.width);
            img.attr("data-height", "" + pic.height);
            img.attr("data-none", "file:///android_asset/img/blank.gif");
            img.attr("data-cache", cache);
            img.css("background-color", bg);
        }
    }
    /**
     * With no avatar URL, src, data-src and data-cache all point at the theme's default avatar.
     * Otherwise the real URL and its cache path are stored.
     */
    private void modifyAvatarImg(String url, Node avatar) {
        if (avatar != null) {
            MainApp app = MainApp.get();
            String blankImageUri = app.getAppTheme().getAuthorAvatarUrl(mTheme);
            boolean noAvatar = TextUtils.isEmpty(url);
            String cache = noAvatar ? blankImageUri : ImageConfig.getFilePath(getContext(), url);
            avatar.setAttribute("src", blankImageUri);
            avatar.setAttribute("data-src", noAvatar ? blankImageUri : url);
            avatar.setAttribute("data-none", blankImageUri);
            avatar.setAttribute("data-cache", cache);
        }
    }

    /**
     * Same rules as the Node variant, applied to the elements of the Jerry set.
     */
    private void modifyAvatarImg(String url, Jerry avatar) {
        if (avatar != null) {
            MainApp app = MainApp.get();
            String blankImageUri = app.getAppTheme().getAuthorAvatarUrl(mTheme);
            boolean noAvatar = TextUtils.isEmpty(url);
            String cache = noAvatar ? blankImageUri : ImageConfig.getFilePath(getContext(), url);
            avatar.attr("src", blankImageUri);
            avatar.attr("data-src", noAvatar ? blankImageUri : url);
            avatar.attr("data-none", blankImageUri);
            avatar.attr("data-cache", cache);
        }
    }

    /**
     * Returns empty without a post or author. Otherwise the template is filled by position: 1
     * author name, 2 large avatar, 3 author id used in both author links, 4 column id, 5 column
     * name, 6 original URL. post.column must be non-null here.
     */
    private String buildFooterHtml(Post post) {
        if (post == null || post.author == null) {
            return "";
        }
        final DailyAuthor author = post.author;
        String authorName = author.name;
        String authorAvatarUrl = author.largeAvatar;
        String authorId = author.id;
        String columnId = String.valueOf(post.column.id);
        String columnName = String.valueOf(post.column.name);
        String originalUrl = post.originalUrl;

        String template = "  <div id=\"subscribe\">\n" +
                "     <p class=\"author-feed\">作者： <span class=\"author-name\"> <a href=\"doubandaily://author/%3$s\"> <img src=\"%2$s\" /> </a> <a href=\"doubandaily://author/%3$s\">%1$s</a> \n" +
                "     <span class=\"author-follow\">+&nbsp;订阅</span> \n" +
                "    <span class=\"author-unfollow\">&radic;&nbsp;已订阅 </span> </p> \n" +
                "  </div>\n\n" +
                "   <p class=\"column\">栏目： <a id=\"column-bottom\" href=\"doubandaily://column/%4$s?position=bottom\">%5$s</a> </p> \n" +
                "   <div class=\"url_box\"> \n" +
                "    <a id=\"original_url\" href=\"%6$s\">查看原文</a> \n" +
                "    <span id=\"copyright\">&copy;版权属于作者 商业转载联系作者</span> \n" +
                "   </div>";
        return String.format(template, authorName, authorAvatarUrl, authorId, columnId, columnName, originalUrl);
    }

    /**
     * 监听Scroll事件，滚动到底部设置阅读完成标志
     */
    @Override
    public void onScrollChanged(WebPageView view, int l, int t, int oldl, int oldt) {
        // Remaining distance below the viewport. For example, content 2000, viewport 800 and
        // scroll 1170 give 2000 - 1970 = 30, which is under MIN_DISTANCE, so the bottom counts as
        // reached.
        int y = view.getScrollY();
        float h = view.getRawHeight();
        float ch = view.getRawContentHeight();
        float scrollHeight = ch - (y + h);
        if (scrollHeight < MIN_DISTANCE) { // scroll到底了
            onReachBottom(view);
        }
    }

    /**
     * Runs on every scroll near the end. Completion is set each time, but the end statistic goes
     * out once until reset, and only while this view is visible and has a post.
     */
    private void onReachBottom(WebPageView view) {
        LogUtils.v(TAG, "onReachBottom()");
        mReadComplete = true;
        if (!mReadEndEventDone && mPost != null && getVisibility() == VISIBLE) {
            mReadEndEventDone = true;
            StatUtils.onPostEndEvent(getContext().getApplicationContext(), mPost.id, mFrom);
        }
    }

    @Override
    public boolean onFollowClicked(String authorId) {
        return mWebCallbacks != null && mWebCallbacks.onFollowClicked(authorId);
    }

    @Override
    public boolean onImageClicked(String imgId) {
        // Always reports the click as handled, even when no matching photo opens the viewer.
        showImageNav(imgId);
        return true;
    }


    /**
     * Searches only the post's photos, so clicks on cache-class images open nothing. The list is
     * handed over through the app cache under a time-based key, and the Context must be an
     * Activity for the cast.
     */
    private void showImageNav(String imgId) {
        List<ImageBox> images = mPost.photos;
        if (images == null || images.isEmpty()) {
            return;
        }
        int initPos = findImagePosition(images, imgId);
        if (initPos >= 0) {
            final String cacheKey = TAG + System.currentTimeMillis();
            MainApp.get().getCacheController().put(cacheKey, images);
            UIUtils.showImageNav((Activity) getContext(), cacheKey, initPos);
        }
    }

    /**
     * Linear search by tag; returns -1 when no tag equals imgId, including when imgId is null and
     * no tag is null.
     */
    private int findImagePosition(List<ImageBox> images, String imgId) {
        for (int i = 0, count = images.size(); i < count; i++) {
            if (StringUtils.nullSafeEquals(imgId, images.get(i).tag)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onUrlClicked(String url) {
        return mWebCallbacks != null && mWebCallbacks.onUrlClicked(url);
    }

    @Override
    public void onWebReady() {
        // Content is now visible. Images load at once only if auto-load was requested; otherwise
        // the next prepare or show starts them.
        mState = STATE_CONTENT_READY;
        mErrorView.showContent(true);
        if (mAutoLoadMedia) {
            loadMedias();
        }
    }

    @Override
    public void onPageFinished(String url) {

    }

    /**
     * Sets MEDIA_READY first, so checkContent does not request the same images again.
     */
    private void loadMedias() {
        mState = STATE_MEDIA_READY;
        loadAuthorMark();
        loadAuthor();
        loadImages();
    }

    /**
     * Skips posts with no author or avatar. The id author_avatar is registered in mImageUrlMap.
     * Callback success fills both avatar elements, while the bus path fills only author_avatar.
     */
    public void loadAuthor() {
        if (mPost == null || mPost.author == null) {
            return;
        }
        final DailyAuthor author = mPost.author;
        if (StringUtils.isEmpty(author.avatar)) {
            return;
        }
        ImageCallback callback = new ImageCallback() {
            @Override
            public void onImageResult(ImageRequestInfo item) {
                if (item.success && StringUtils.isNotEmpty(item.path)) {
                    setImage("author_avatar");
                    setImage("author_avatar2");
                }
            }
        };
        String id = "author_avatar";
        String url = mPost.author.avatar;
        mImageUrlMap.put(url, id);
        ImageRequestInfo item = new ImageRequestInfo(id, url,
                callback);
        mWebImage.loadImage(item, this);
    }

    private void loadImages() {
        // Post photos and cache-class images share one callback keyed by tag. Each URL is mapped
        // to its tag before the request, so the bus path can route it as well.
        List<ImageBox> allImages = new ArrayList<>();
        if (mPhotos != null) {
            allImages.addAll(mPhotos);
        }
        if (mSpecialPhotos != null) {
            allImages.addAll(mSpecialPhotos);
        }
        ImageCallback callback = new ImageCallback() {
            @Override
            public void onImageResult(ImageRequestInfo item) {
                if (item.success && StringUtils.isNotEmpty(item.path)) {
                    setImage(item.tag);
                }
            }
        };
        for (ImageBox ip : allImages) {
            String id = ip.tag;
            String url = ip.medium.url;
            mImageUrlMap.put(url, id);
            ImageRequestInfo item = new ImageRequestInfo(
                    ip.tag, url, callback);
            mWebImage.loadImage(item, this);
        }
    }

    /**
     * Tells the page to show the loaded file for the element id. Ignored when the page is not
     * displayed or after destroyWebView.
     */
    private void setImage(String id) {
        if (mDisplayed && mWebView != null) {
            mWebView.setImage(id);
        }
    }

    /**
     * Has the same guards as setImage, so it takes effect only when media loading starts after
     * show.
     */
    private void loadAuthorMark() {
        if (mDisplayed && mWebView != null) {
            mWebView.setAuthorMark();
        }
    }

    /**
     * Records the post as read both in the in-memory DataHolder and through ReadMarkService; does
     * nothing without a post.
     */
    private void saveReadMark() {
        if (mPost != null) {
            DataHolder.getInstance().putReadMark(mPost.id);
            ReadMarkService.save(getContext(), mPost.id);
        }
    }

}
