/*
 * Carries the URL of an image that finished loading, returned exactly as given.
 */
package com.talderex.daily.common.event;

public class ImageLoadedEvent implements IEvent {

    private String mUrl;

    public ImageLoadedEvent(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
