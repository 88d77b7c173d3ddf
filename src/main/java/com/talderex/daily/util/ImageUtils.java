/*
 * Sets up the Universal Image Loader singleton, hands out per-type display options, and creates
 * files for captured photos, temporary images and compressed avatars. initImageLoader has to run
 * before the display and cache-lookup helpers, because they all go through
 * ImageLoader.getInstance(). The per-type options come from getImageOptions(int), which reads
 * placeholder drawables from the current app theme; each public getter copies those options into a
 * new builder. The directory helpers return null when external media is not mounted, and file
 * names are timestamped through a per-thread date format.
 */
package com.talderex.daily.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.common.Constants;
import com.talderex.daily.image.ImageConfig;
import com.talderex.daily.image.UilImageDownloader;
import com.talderex.daily.theme.AppTheme;
import com.mcxiaoke.next.utils.AndroidUtils;
import com.mcxiaoke.next.utils.BitmapUtils;
import com.mcxiaoke.next.utils.MimeUtils;
import com.mcxiaoke.next.utils.StringUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Longest-side limit in pixels; compressAvatar passes AVATAR_DIMEN_LARGE (720) to
     * BitmapUtils.compress.
     */
    public static final int AVATAR_DIMEN_MEDIUM = 360;
    public static final int AVATAR_DIMEN_LARGE = 720;

    /**
     * Quality values for BitmapUtils.compress; compressAvatar uses UPLOAD_QUALITY_HIGH (80).
     */
    public static final int UPLOAD_QUALITY_MEDIUM = 65;
    public static final int UPLOAD_QUALITY_HIGH = 80;
    public static final int UPLOAD_DIMEN_MEDIUM = 960;
    public static final int UPLOAD_DIMEN_HIGH = 1600;

    /**
     * Fade-in duration in milliseconds for FadeInBitmapDisplayer.
     */
    private static final int FADE_IN_DURATION = 300;

    private ImageUtils() {
    }

    /**
     * Only these five values are accepted by getImageOptions(int); any other value throws
     * IllegalArgumentException.
     */
    public static final int IMAGE_TYPE_NORMAL = 0;
    public static final int IMAGE_TYPE_SQUARE = 1;
    public static final int IMAGE_TYPE_AVATAR = 2;
    public static final int IMAGE_TYPE_COLUMN = 3;
    public static final int IMAGE_TYPE_PROMOTION = 4;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; Locale.US keeps
     * the digits ASCII whatever the device locale is.
     */
    private final static ThreadLocal<DateFormat> IMG_FILE_NAME_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        }
    };

    /**
     * Uses the theme-independent options with memory caching off and a 300 ms fade-in, so the
     * photo is cached on disk only.
     */
    public static void displayPhoto(String imageUri, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(imageUri, imageView, getImageOptions(false, true),
                listener);
    }

    /**
     * Without options, the loader uses its defaults, which getDefaultConfiguration sets to the
     * normal-type options.
     */
    public static void displayImage(String imageUri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUri, imageView);
    }

    public static void displayImage(String imageUri, ImageView imageView, DisplayImageOptions options,
            ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(imageUri, imageView, options, listener);
    }

    public static void displayImage(String imageUri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(imageUri, imageView, options);
    }

    /**
     * Each getter rebuilds the type's options and copies them into a new builder, so the theme's
     * placeholder is read again on every call and a theme change applies to the next call.
     */
    public static DisplayImageOptions getRectOptions() {
        DisplayImageOptions.Builder ob = new DisplayImageOptions.Builder();
        ob.cloneFrom(getImageOptions(IMAGE_TYPE_NORMAL));
        return ob.build();
    }

    public static DisplayImageOptions getSquareOptions() {
        DisplayImageOptions.Builder ob = new DisplayImageOptions.Builder();
        ob.cloneFrom(getImageOptions(IMAGE_TYPE_SQUARE));
        return ob.build();
    }

    public static DisplayImageOptions getAvatarOptions() {
        DisplayImageOptions.Builder ob = new DisplayImageOptions.Builder();
        ob.cloneFrom(getImageOptions(IMAGE_TYPE_AVATAR));
        return ob.build();
    }

    public static DisplayImageOptions getColumnOptions() {
        DisplayImageOptions.Builder ob = new DisplayImageOptions.Builder();
        ob.cloneFrom(getImageOptions(IMAGE_TYPE_COLUMN));
        return ob.build();
    }

    /**
     * Promotion options have no placeholder (the type resolves to id 0), and memory caching is
     * switched off, so only the disk cache keeps these images.
     */
    public static DisplayImageOptions getPromotionOptions() {
        DisplayImageOptions.Builder ob = new DisplayImageOptions.Builder();
        ob.cloneFrom(getImageOptions(IMAGE_TYPE_PROMOTION))
                .cacheInMemory(false)
                .cacheOnDisk(true);
        return ob.build();
    }

    /**
     * Uses one fixed light placeholder for empty URIs, loading and failure, whatever the theme.
     * RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 bitmap takes
     * about 2 MB instead of 4 MB. IN_SAMPLE_INT downsamples while decoding by an integer factor.
     */
    @SuppressWarnings("deprecation")
    private static DisplayImageOptions getImageOptions(final boolean cacheInMemory, final boolean fadeIn) {
        final DisplayImageOptions.Builder ob = new DisplayImageOptions.Builder();
        ob.bitmapConfig(Bitmap.Config.RGB_565);
        ob.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        ob.showImageForEmptyUri(R.drawable.ic_default_image_light);
        ob.showImageOnLoading(R.drawable.ic_default_image_light);
        ob.showImageOnFail(R.drawable.ic_default_image_light);
        ob.cacheInMemory(cacheInMemory)
                .cacheOnDisk(true);
        if (fadeIn) {
            ob.displayer(new FadeInBitmapDisplayer(FADE_IN_DURATION));
        }
        return ob.build();
    }

    /**
     * Maps the type to the current theme's placeholder resource, then builds options that are
     * cached both in memory and on disk.
     */
    private static DisplayImageOptions getImageOptions(final int type) {
        final MainApp app = MainApp.get();
        final AppTheme theme = app.getAppTheme();
        final int id;
        switch (type) {
            case IMAGE_TYPE_NORMAL:
                id = theme.getDefaultImageResId();
                break;
            case IMAGE_TYPE_SQUARE:
                id = theme.getDefaultImageSquareResId();
                break;
            case IMAGE_TYPE_AVATAR:
                id = theme.getDefaultAvatarResId();
                break;
            case IMAGE_TYPE_COLUMN:
                id = theme.getDefaultColumnIconId();
                break;
            case IMAGE_TYPE_PROMOTION:
                id = 0;
                break;
            default:
                throw new IllegalArgumentException("type must be valid.");
        }

        final DisplayImageOptions.Builder ob = new DisplayImageOptions.Builder();
        ob.bitmapConfig(Bitmap.Config.RGB_565);
        ob.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        // promotion images have no placeholder
        if (id > 0) {
            ob.showImageForEmptyUri(id);
            ob.showImageOnLoading(id);
            ob.showImageOnFail(id);
        }
        ob.cacheInMemory(true)
                .cacheOnDisk(true);
        return ob.build();
    }

    /**
     * The global configuration uses the normal-type options as its default and processes tasks
     * first-in first-out. It downloads through UilImageDownloader, stores files in an unlimited
     * disk cache, and sizes the memory cache as a percentage taken from ImageConfig. Debug logs
     * are written only when debug is true; initImageLoader passes false.
     */
    private static ImageLoaderConfiguration getDefaultConfiguration(final MainApp app, final boolean debug) {
        final ImageLoaderConfiguration.Builder b = new ImageLoaderConfiguration.Builder(app);
        b.defaultDisplayImageOptions(getImageOptions(IMAGE_TYPE_NORMAL));
        // Keeps one decoded size per URI in the memory cache, so loading the same image at a new
        // size replaces the earlier entry.
        b.denyCacheImageMultipleSizesInMemory();
        b.tasksProcessingOrder(QueueProcessingType.FIFO);
        b.imageDownloader(new UilImageDownloader(app));
        b.diskCache(createDiskCache(app));
        b.memoryCacheSizePercentage(ImageConfig.IMAGE_CACHE_MEMORY_PERCENT);
        if (debug) {
            b.writeDebugLogs();
        }
        return b.build();
    }

    public static void initImageLoader(final MainApp app) {
        ImageLoader.getInstance().init(getDefaultConfiguration(app, false));
    }

    /**
     * A null or empty URI returns null without touching the loader; otherwise the result is the
     * cached file, or null if that URI is not on disk.
     */
    public static File findImageCache(final String imageUri) {
        return StringUtils.isEmpty(imageUri) ? null : DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance()
                .getDiskCache());
    }

    /**
     * UnlimitedDiskCache evicts nothing by size. The null reserve directory means there is no
     * fallback location, and file names come from ImageConfig.GENERATOR.
     */
    private static DiskCache createDiskCache(final Context context) {
        final FileNameGenerator generator = ImageConfig.GENERATOR;
        final File diskCacheDir = ImageConfig.getImageCacheDir(context);
        return new UnlimitedDiskCache(diskCacheDir, null, generator);
    }

    /**
     * Returns null when storage is unavailable; otherwise it returns a path that is not yet
     * created, named IMG_ plus a timestamp plus .jpg. The timestamp has one-second resolution, so
     * two calls within the same second give the same name.
     */
    public static File createPictureFile() {
        final File dir = getPicturesDoubanDir();
        if (dir == null) {
            return null;
        }
        final String timeStamp = IMG_FILE_NAME_FORMAT.get().format(new Date());
        final String imageFileName = "IMG_" + timeStamp + ".jpg";
        return new File(getPicturesDoubanDir(), imageFileName);
    }

    /**
     * Same naming as createPictureFile, but the file goes in the app's folder under DCIM.
     */
    public static File createMediaFile() {
        final File dir = getMediaDoubanDir();
        if (dir == null) {
            return null;
        }
        final String timeStamp = IMG_FILE_NAME_FORMAT.get().format(new Date());
        final String imageFileName = "IMG_" + timeStamp + ".jpg";
        return new File(getMediaDoubanDir(), imageFileName);
    }

    /**
     * Resolves the app's subfolder under the public Pictures directory and creates it, with any
     * missing parents, if it is absent.
     */
    public static File getPicturesDoubanDir() {
        if (!AndroidUtils.isMediaMounted()) {
            return null;
        }
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Constants.DOUBAN_MEDIA);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getMediaDoubanDir() {
        if (!AndroidUtils.isMediaMounted()) {
            return null;
        }
        // Builds DCIM from the external storage root directly instead of through the
        // public-directory API used for Pictures.
        final File parent = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        final File dir = new File(parent, Constants.DOUBAN_MEDIA);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns the app's external cache directory, or null when media is not mounted.
     */
    public static File getCacheDir(final Context context) {
        return AndroidUtils.isMediaMounted() ? context.getExternalCacheDir() : null;
    }

    public static File createTempImageFile(final Context context) {
        return createTempImageFile(context, "jpg");
    }

    /**
     * A null or empty extension falls back to jpg; the name is the current time in milliseconds,
     * such as <millis>.png. The parent comes from getCacheDir and can be null.
     */
    public static File createTempImageFile(final Context context, final String extension) {
        final String fileExt = StringUtils.isEmpty(extension) ? "jpg" : extension;
        final String fileName = String.valueOf(System.currentTimeMillis()) + "." + fileExt;
        return new File(getCacheDir(context), fileName);
    }

    /**
     * Turns the content Uri into a file path and keeps its extension for a temp file in the
     * external cache. It then compresses the image to at most 720 px at quality 80; any
     * IOException propagates to the caller.
     */
    public static File compressAvatar(final Context context, final Uri contentUri) throws IOException {
        final int maxDimen = AVATAR_DIMEN_LARGE;
        final int quality = UPLOAD_QUALITY_HIGH;

        final String sourcePath = AndroidUtils.getPath(context, contentUri);
        final String extension = MimeUtils.getFileExtensionFromPath(sourcePath);
        final String destPath = createTempImageFile(context, extension).getPath();

        return BitmapUtils.compress(sourcePath, destPath, maxDimen, quality);
    }

}
