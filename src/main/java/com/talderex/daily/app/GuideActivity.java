/*
 * Shows a three-page introduction in a ViewPager with a circle indicator and leaves it through a
 * single exit path, showHome. The user reaches showHome by pressing the button, by pressing back
 * on the first page, or by a long enough leftward fling on the last page. Every touch is fed to a
 * GestureDetector before normal dispatch, so a fling can be caught without taking touches away
 * from the pager. The page adapter inflates all three pages once and afterwards only attaches and
 * detaches those same views.
 */
package com.talderex.daily.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talderex.daily.R;
import com.talderex.daily.common.AppIntents;
import com.talderex.daily.util.UIUtils;
import com.viewpagerindicator.CirclePageIndicator;

@SuppressWarnings("deprecation")
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    private static final boolean DEBUG = false;
    private static final String TAG = GuideActivity.class.getSimpleName();

    @Bind(R.id.viewpager)
    ViewPager mViewPager;

    @Bind(R.id.indicator)
    CirclePageIndicator mPageIndicator;

    @Bind(R.id.button)
    Button mButton;

    @OnClick(R.id.button)
    void onButtonClick(View view) {
        showHome();
    }

    @SuppressWarnings("ConstantConditions")
    private void showHome() {
        if (mFromSplash) {
            UIUtils.showHomeDefaultAnimation(GuideActivity.this);
        }
        finish();
    }

    private boolean mFromSplash;

    private GuidePagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);
        ButterKnife.bind(this);
        // A missing extra counts as true, so only a caller that passes false skips the
        // UIUtils.showHomeDefaultAnimation call in showHome.
        mFromSplash = getIntent().getBooleanExtra(AppIntents.EXTRA_BOOLEAN, true);

        mPagerAdapter = new GuidePagerAdapter(this);
        // A limit of 3 covers both neighbours of any of the three pages, so once they are laid out
        // no page is detached while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
        // Page changes arrive through the indicator, which becomes the pager's listener in
        // setViewPager and passes the events on; this is how mPosition follows the pager.
        mPageIndicator.setOnPageChangeListener(this);
        mPageIndicator.setSnap(true);
        mViewPager.setCurrentItem(0);

        float flingThreshold = getResources().getDimension(R.dimen.guide_fling_threshold);

        GestureDetector.SimpleOnGestureListener simpleOnGestureListener
                = new GestureDetector.SimpleOnGestureListener() {
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Only page index 2, the last of the three, reacts. dx is start x minus end x, so
                // it is positive for a right-to-left swipe. Example: start (600, 400) and end
                // (300, 440) give dx 300 and dy -40, so the swipe counts as horizontal, and it
                // exits if 300 reaches the guide_fling_threshold dimension in pixels.
                if (mPosition == 2) {
                    float dx = e1.getX() - e2.getX();
                    float dy = e1.getY() - e2.getY();
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx >= flingThreshold) {
                            showHome();
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        mGestureDetector = new GestureDetector(this, simpleOnGestureListener);
    }

    private GestureDetector mGestureDetector;

    /**
     * Index of the selected page, updated in onPageSelected; it starts at 0, which matches the
     * first page shown.
     */
    private int mPosition;

    @Override
    public void onBackPressed() {
        int page = mViewPager.getCurrentItem();
        // Example: from page 2, back goes to page 1, then to page 0, and a third press leaves
        // through showHome.
        if (page == 0) {
            showHome();
        } else {
            mViewPager.setCurrentItem(page - 1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector's answer is ignored and the event is always passed on, so the pager still
        // scrolls and the button still clicks while flings are being watched.
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    static class GuidePagerAdapter extends PagerAdapter {
        /**
         * COLORS (title text colours), TITLES, TEXTS and IMAGES are parallel arrays indexed by
         * page. Each one needs an entry for every page, because setUp reads all four at index i
         * for each title and getCount follows TITLES.
         */
        private static final int[] COLORS = {0xFF13C2CF, 0xFFF5A623, 0xFF70C145};

        private static final int[] TITLES = {R.string.guide_page_title_1, R.string.guide_page_title_2,
                R.string.guide_page_title_3};
        private static final int[] TEXTS = {R.string.guide_page_text_1, R.string.guide_page_text_2,
                R.string.guide_page_text_3};
        private static final int[] IMAGES = {R.drawable.guide_img_1, R.drawable.guide_img_2,
                R.drawable.guide_img_3};

        private GuidePageHolder[] mPages = new GuidePageHolder[TITLES.length];

        private LayoutInflater mInflater;
        private Context mContext;

        public GuidePagerAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
            setUp();
        }

        private void setUp() {
            for (int i = 0; i < TITLES.length; i++) {
                // Inflated without a parent because the pager adds the view itself in
                // instantiateItem.
                View view = mInflater.inflate(R.layout.lt_guide_page, null);
                GuidePageHolder page = new GuidePageHolder(view);
                mPages[i] = page;
                page.title.setTextColor(COLORS[i]);
                page.title.setText(TITLES[i]);
                page.text.setText(TEXTS[i]);
                page.image.setImageResource(IMAGES[i]);
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only removes the stored view from the pager; the holder keeps it so that
            // instantiateItem can add it back unchanged.
            container.removeView(mPages[position].root);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPages[position].root;
            container.addView(view);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(TITLES[position]);
        }

        public int getTitle(int position) {
            return TITLES[position];
        }

        public int getText(int position) {
            return TEXTS[position];
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }
    }

    static class GuidePageHolder {
        public View root;
        public TextView title;
        public TextView text;
        public ImageView image;

        public GuidePageHolder(View root) {
            this.root = root;
            title = ButterKnife.findById(root, R.id.item_title);
            text = ButterKnife.findById(root, R.id.item_text);
            image = ButterKnife.findById(root, R.id.item_image);
        }
    }
}
