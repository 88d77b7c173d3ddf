/*
 * Receives a finished image request, delivered on the main thread.
 */
package com.talderex.daily.image;

public interface ImageCallback {
    public void onImageResult(ImageRequestInfo info);
}
