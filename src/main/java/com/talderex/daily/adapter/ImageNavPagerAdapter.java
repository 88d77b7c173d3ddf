/*
 * Pages through a list of ImageBox photos in a ViewPager, each page an inflated layout holding a
 * zoomable PhotoView and a LoadingView. instantiateItem inflates a page and passes it to
 * displayImage, which reads the photo's medium URL and starts an asynchronous load. The load
 * listener swaps the loading view for the image on success, shows error text on failure, and posts
 * an ImageLoadedEvent on the default bus. setPrimaryItem records the page the pager currently
 * shows, and setOriginalMode flags a position and reloads it into that recorded page. Taps on
 * every page are forwarded to the one listener set through setOnTapListener.
 */
package com.talderex.daily.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.api.model.ImageBox;
import com.talderex.daily.common.event.ImageLoadedEvent;
import com.talderex.daily.util.ImageUtils;
import com.talderex.daily.view.LoadingView;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.next.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageNavPagerAdapter extends PagerAdapter {

    public static final String TAG = ImageNavPagerAdapter.class.getSimpleName();
    public static final boolean DEBUG = false;

    /**
     * Fraction of the screen width used as the scale-type threshold; on a 1080-pixel-wide screen
     * mFitCenterWidth becomes (int) (1080 * 0.6) = 648.
     */
    private static final float FIT_CENTER_FACTOR = 0.6f;

    private Context mContext;
    private List<ImageBox> mPhotos;
    private ViewGroup mCurrentView;

    private int mCurrentPage;

    /**
     * Computed once in the constructor from the screen width at that moment, so it does not follow
     * later changes in screen width.
     */
    private int mFitCenterWidth;

    private PhotoViewAttacher.OnPhotoTapListener mTapListener;

    /**
     * Positions switched to original mode. SparseBooleanArray.get returns false for keys never
     * put, so every page starts out of original mode, and nothing in this class clears a flag once
     * it is set.
     */
    private SparseBooleanArray mOriginalStates;

    public ImageNavPagerAdapter(Context context, List<ImageBox> photos) {
        this.mContext = context;
        this.mPhotos = photos;
        this.mOriginalStates = new SparseBooleanArray();

        mFitCenterWidth = (int) (MainApp.get().getScreenWidth() * FIT_CENTER_FACTOR);
    }

    public void setOnTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mTapListener = listener;
    }

    /**
     * The comparison is strict: with a threshold of 648, a width of exactly 648 still gets CENTER
     * and only 649 or more gets FIT_CENTER.
     */
    private ImageView.ScaleType getScaleType(int biggerWidth) {
        return biggerWidth > mFitCenterWidth ? ImageView.ScaleType.FIT_CENTER
                : ImageView.ScaleType.CENTER;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so it can be removed from the
        // container directly.
        container.removeView((View) object);
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public ViewGroup getCurrentView() {
        return mCurrentView;
    }

    public boolean isOriginalMode(int position) {
        return mOriginalStates.get(position);
    }

    /**
     * The reload goes through invalidateImage into the page last passed to setPrimaryItem,
     * whichever position that page shows.
     */
    public void setOriginalMode(int position) {
        mOriginalStates.put(position, true);
        invalidateImage(position);
    }

    private void invalidateImage(int position) {
        // Until the pager names a primary item there is no page to reload, so the call does
        // nothing.
        if (mCurrentView != null) {
            displayImage(mCurrentView, position);
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // Inflated without a parent and added to the container afterwards; the same view is
        // returned as the page key, which isViewFromObject compares by identity.
        ViewGroup view =
                (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.list_item_image_nav,
                        null);
        displayImage(view, position);
        container.addView(view);
        return view;
    }

    @SuppressWarnings("unused")
    private void showProgress(ViewGroup container) {
        PhotoView imageView = (PhotoView) container.findViewById(R.id.item_image);
        LoadingView loadingView = (LoadingView) container.findViewById(R.id.empty);
        loadingView.showProgress();
        imageView.setVisibility(View.GONE);
    }

    private void displayImage(ViewGroup container, int position) {
        final PhotoView imageView = (PhotoView) container.findViewById(R.id.item_image);

        // Each bind installs a wrapper that reads mTapListener at tap time, so a listener set
        // after pages exist still receives taps.
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (mTapListener != null) {
                    mTapListener.onPhotoTap(view, x, y);
                }
            }
        });

        final LoadingView loadingView = (LoadingView) container.findViewById(R.id.empty);

        // Lets the pager take over the drag once a zoomed photo is scrolled to its edge, so
        // zooming does not block horizontal paging.
        imageView.setAllowParentInterceptOnEdge(true);

        // The position must be within mPhotos; getCount reads the same list, so the two stay in
        // step as long as the list is not changed without notifying the pager.
        ImageBox photo = mPhotos.get(position);
        String imageUri = photo.medium.url; // 使用medium图

        displayImage(imageUri, imageView, loadingView, position);
    }

    private void displayImage(String imageUri, final ImageView imageView,
            final LoadingView loadingView, int position) {

        // The image stays hidden until a load completes, so only the LoadingView is visible
        // meanwhile.
        imageView.setVisibility(View.GONE);

        // A null or empty URL shows the error text without starting any load.
        if (StringUtils.isEmpty(imageUri) || imageView == null) {
            loadingView.showText(R.string.error_image_cannot_load);
            return;
        }

        loadingView.showProgress();
        ImageUtils.displayPhoto(imageUri, imageView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingView.showText(R.string.error_image_cannot_load);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingView.hide();
                imageView.setVisibility(View.VISIBLE);
                // Listeners elsewhere learn only the URI of the finished load from this event.
                Bus.getDefault().post(new ImageLoadedEvent(imageUri));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * RGB_565 uses two bytes per pixel instead of four for ARGB_8888; IN_SAMPLE_INT decodes at an
     * integer downsampling factor; results are cached in memory and on disk and fade in over 500
     * ms.
     */
    private static DisplayImageOptions getImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.displayer(new FadeInBitmapDisplayer(500));
        return builder.build();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // A null object leaves the previously recorded page in place.
        if (object != null) {
            mCurrentView = mCurrentView;
            mCurrentView = (ViewGroup) object;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }
}
