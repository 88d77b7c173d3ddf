/*
 * Pages through a list of ImageBox images, showing a "current/total" title, a caption overlay, and
 * back and save buttons in a custom action bar. onCreate gets the list and the start index, and
 * closes at once when there is nothing to show. Otherwise it builds the action bar and the pager
 * and selects the start page by hand. Each page selection goes through onPageSelected, which
 * updates the current index and photo, then the title, then the overlay. Tapping a photo shows or
 * hides the action bar, and save passes the current photo's medium-size URL to the task
 * controller's doSaveImage.
 */
package com.talderex.daily.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talderex.daily.R;
import com.talderex.daily.adapter.ImageNavPagerAdapter;
import com.talderex.daily.api.model.ImageBox;
import com.talderex.daily.common.AppIntents;
import com.mcxiaoke.next.utils.ViewUtils;
import com.mcxiaoke.next.utils.LogUtils;
import com.mcxiaoke.next.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import jodd.util.StringUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressWarnings("ConstantConditions")
public class ImageNavActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final float ACTION_BAR_HIDE_OFFSET = 0.6f;
    private static final float ACTION_BAR_SHOW_OFFSET = 0.4f;
    private static final float BRIGHTNESS = 0.75f;
    private static final boolean DEBUG = false;
    private static final String TAG = ImageNavActivity.class.getSimpleName();
    private static final String STATE_INDEX = "STATE_INDEX";
    private static final String STATE_PHOTO = "STATE_PHOTO";
    private static final String STATE_DATA_KEY = "STATE_DATA_KEY";
    @Bind(R.id.viewpager)
    ViewPager mViewPager;
    @Bind(R.id.image_nav_overlay)
    ViewGroup mOverlayGroup;
    @Bind(R.id.image_nav_overlay_text)
    TextView mOverlayText;
    private ImageNavPagerAdapter mAdapter;
    /**
     * Never empty once onCreate passes its check, which getTotal and the title rely on.
     */
    private List<ImageBox> mData;
    private int mIndex;
    /**
     * mCurrentPage and mCurrentPhoto are set together in onPhotoChanged and describe the same
     * item; mIndex is the index to start from.
     */
    private int mCurrentPage;
    private ImageBox mCurrentPhoto;
    private final Object mLock = new Object();
    private boolean mRestoreFromTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        if (mData == null || mData.isEmpty()) {
            // nothing to show
            finish();
            return;
        }
        // Only indices past the end are reset. Example: an index of 7 with 5 images starts at the
        // first image.
        if (mIndex >= mData.size()) {
            mIndex = 0;
        }
        setContentView(R.layout.act_image_nav);
        hideProgressIndicator();
        ButterKnife.bind(this);
        setActionBar();
        setLayout();
        setViewPager();
        updateUI();
    }

    @Override
    protected void onHomeClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void handleIntent() {
        Intent intent = getIntent();
        mIndex = intent.getIntExtra(AppIntents.EXTRA_INDEX, 0);
        String key = intent.getStringExtra(AppIntents.EXTRA_KEY);
        // The list comes from the retained instance after a configuration change, otherwise from
        // the cache controller under the intent key rather than inside the intent itself.
        mData = (List<ImageBox>) getLastCustomNonConfigurationInstance();
        if (mData == null) {
            mData = (List<ImageBox>) getApp().getCacheController().remove(key);
        }
    }

    private void handleSavedState(Bundle bundle) {
        // Takes back the saved index and photo and, if the list is empty, fetches it from the
        // cache controller under the saved key.
        if (bundle != null) {
            mRestoreFromTask = true;
            mIndex = bundle.getInt(STATE_INDEX);
            mCurrentPage = mIndex;
            mCurrentPhoto = bundle.getParcelable(STATE_PHOTO);
            if (mData.isEmpty()) {
                String key = bundle.getString(STATE_DATA_KEY);
                mData = (List<ImageBox>) getApp().getCacheController().remove(key);
            }
        }
    }


    private void setLayout() {

    }

    private void setViewPager() {
        PhotoViewAttacher.OnPhotoTapListener listener = new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                toggleFullScreen();
            }
        };
        mAdapter = new ImageNavPagerAdapter(this, mData);
        mAdapter.setOnTapListener(listener);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    private void updateUI() {
        // 首次启动Activity
        // 设置初始item
        mViewPager.setCurrentItem(mIndex);
        // adapter也做相应改变
        mAdapter.setCurrentPage(mIndex);
        // 需要调用一次，手动更新所有UI
        onPageSelected(mIndex);
    }


    private float mLastSlideOffset;
    private boolean mFullScreen = false;

    private void toggleFullScreen() {
        toggleFullScreenCompat();
    }

    private void toggleFullScreenCompat() {
        // mFullScreen must match the action bar's visibility, since it alone decides whether the
        // next tap shows or hides the bar; changing the bar elsewhere without updating the flag
        // would invert the next tap.
        if (mFullScreen) {
            LogUtils.v(TAG, "exit fullscreen");
            getSupportActionBar().show();
            mFullScreen = false;
        } else {
            LogUtils.v(TAG, "enter fullscreen");
            getSupportActionBar().hide();
            mFullScreen = true;
        }
    }

    private void toggleFullScreenKitKat() {
        // Same toggle as toggleFullScreenCompat, but it hides and shows the system bars through
        // ViewUtils, using the same mFullScreen flag.
        if (mFullScreen) {
            LogUtils.v(TAG, "exit fullscreen");
            ViewUtils.showSystemUI(this);
            mFullScreen = false;
        } else {
            LogUtils.v(TAG, "enter fullscreen");
            ViewUtils.hideSystemUI(this);
            mFullScreen = true;
        }
    }

    private void setActionBar() {

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        // The custom layout must contain menu_back, menu_save and android.R.id.text1; the first
        // two are wired here, and updateTitle later writes into the third.
        ab.setCustomView(R.layout.lt_ab_image_nav);

        android.view.View view = ab.getCustomView();
        android.view.View backButton = view.findViewById(R.id.menu_back);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onHomeClick();
            }
        });

        android.view.View saveButton = view.findViewById(R.id.menu_save);
        saveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                doSaveImage();
            }
        });
    }

    private void updateTitle(CharSequence title) {
        // Depends on setActionBar having installed the custom view; onPageSelected calls this, so
        // setActionBar must run before updateUI.
        TextView tv = (TextView) getSupportActionBar().getCustomView()
                .findViewById(android.R.id.text1);
        tv.setText(title);

    }

    public boolean isDataReady() {
        return isDataReady(mCurrentPage);
    }

    public boolean isDataReady(int index) {
        // True when index is below the list size; for example 4 with 5 images gives true and 5
        // gives false.
        return index < mData.size();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do
    }

    @Override
    public void onPageSelected(int page) {
        // Order matters: onPhotoChanged sets mCurrentPage and mCurrentPhoto, which updateTitle and
        // updateOverlay then read.
        onPhotoChanged(page);
        updateTitle();
        updateOverlay();
    }

    private void updateTitle() {
        // Shows a one-based position. Example: the first of 5 images has mCurrentPage 0 and reads
        // "1/5".
        updateTitle(String.format("%1$d/%2$d", mCurrentPage + 1, getTotal()));
    }

    private void onPhotoChanged(int page) {
        int pageCount = mData.size();

        // Out-of-range pages are ignored, leaving the current page and photo as they were, so the
        // title and overlay keep showing the previous item.
        if (pageCount == 0 || page < 0 || page >= pageCount) {
            return;
        }

        if (mAdapter != null) {
            // Keeps the adapter's current page in step with the pager before the activity's own
            // fields change.
            mAdapter.setCurrentPage(page);
        }

        int oldPage = mCurrentPage;
        ImageBox oldPhoto = mCurrentPhoto;

        mCurrentPage = page;
        mCurrentPhoto = mData.get(mCurrentPage);
        // Rebuilds the options menu so its items can reflect the new photo.
        invalidateOptionsMenu();
    }

    private void updateOverlay() {
        // A missing photo or an empty description hides the whole overlay group instead of showing
        // a blank caption.
        if (mCurrentPhoto == null || StringUtil.isEmpty(mCurrentPhoto.description)) {
            mOverlayGroup.setVisibility(View.GONE);
        } else {
            mOverlayText.setText(mCurrentPhoto.description);
            mOverlayGroup.setVisibility(View.VISIBLE);
        }
    }

    private int getTotal() {
        return mData.size();
    }


    private void showOriginal() {
        if (mAdapter != null) {
            mAdapter.setOriginalMode(mCurrentPage);
            invalidateOptionsMenu();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.v(TAG, "onDestroy()");
        mRestoreFromTask = false;
        // Cancels the tasks the controller holds for this activity, which is the same object
        // doSaveImage passes along.
        getApp().getTaskController().cancelAll(this);

        // 清理
        ImageLoader.getInstance().clearMemoryCache();
    }


    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the list to the next instance across a configuration change; handleIntent reads it
        // back first, before asking the cache controller.
        return mData;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The save item shares doSaveImage with the custom save button wired in setActionBar.
        if (item.getItemId() == R.id.menu_save) {
            doSaveImage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void doSaveImage() {
        // Does nothing unless there is a current photo with a medium image and a non-empty URL; no
        // message is shown in those cases.
        if (mCurrentPhoto != null && mCurrentPhoto.medium != null) {
            String url = mCurrentPhoto.medium.url;
            if (StringUtils.isEmpty(url)) {
                return;
            }
            getApp().getTaskController().doSaveImage(url, this);
        }
    }


    private void checkScreenBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams lpa = window.getAttributes();
        float brightness = lpa.screenBrightness;
        // Only raises brightness, never lowers it. Example: a window left at
        // BRIGHTNESS_OVERRIDE_NONE (-1) or at 0.5 is set to 0.75, while 0.9 stays as it is.
        if (brightness < BRIGHTNESS) {
            lpa.screenBrightness = BRIGHTNESS;
            window.setAttributes(lpa);
        }
    }


    private void restoreScreenBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams lpa = window.getAttributes();
        // Removes the window's own brightness value so the system setting applies again.
        lpa.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lpa);
    }
}
