package com.talderex.daily.image;

/**
 * Gets the request with the downloaded and total counts set by setProgress.
 */
public interface ImageProgressCallback {
    public void onImageProgress(ImageRequestInfo request, long downloaded, long total);
}
