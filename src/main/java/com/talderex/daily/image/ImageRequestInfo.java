/*
 * Carries one image request from the caller through the fetch and back: tag and url are fixed at
 * construction, while ImageFetcher fills in path, success, cache and exception. The callback and
 * the progress listener are private and reached only through onCallback and onProgress, each a
 * no-op when its listener is null. Progress values are stored with setProgress and then forwarded
 * by onProgress.
 */
package com.talderex.daily.image;

public class ImageRequestInfo {

    public final static String TAG = ImageRequestInfo.class.getSimpleName();

    public final String tag;
    public final String url;
    public String path;
    public boolean success;
    public boolean cache;
    public Exception exception;
    private ImageCallback callback;
    private ImageProgressCallback progressCallback;
    public long current;
    public long total;

    public ImageRequestInfo(String url) {
        this(null, url, null);
    }

    public ImageRequestInfo(String tag, String url, ImageCallback callback) {
        this.tag = tag;
        this.url = url;
        this.callback = callback;
    }

    public void setProgress(long current, long total) {
        this.current = current;
        this.total = total;
    }

    public void setProgressCallback(ImageProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void onCallback() {
        if (callback != null) {
            callback.onImageResult(this);
        }
    }

    public void onProgress() {
        if (progressCallback != null) {
            progressCallback.onImageProgress(this, current, total);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ImageRequestInfo{");
        sb.append("tag='").append(tag).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append(", cache=").append(cache);
        sb.append('}');
        return sb.toString();
    }
}
