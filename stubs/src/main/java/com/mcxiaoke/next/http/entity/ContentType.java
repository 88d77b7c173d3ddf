// Stand-in for Android-Next http ContentType (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.http.entity;

import java.nio.charset.Charset;

/**
 * A MIME type with an optional charset, e.g. "text/plain; charset=UTF-8".
 */
public final class ContentType {
    private final String mMimeType;
    private final Charset mCharset;

    private ContentType(String mimeType, Charset charset) {
        mMimeType = mimeType;
        mCharset = charset;
    }

    public static ContentType create(String mimeType, Charset charset) {
        return new ContentType(mimeType, charset);
    }

    public String getMimeType() {
        return mMimeType;
    }

    /**
     * May be null when no charset was given.
     */
    public Charset getCharset() {
        return mCharset;
    }

    @Override
    public String toString() {
        return mCharset == null ? mMimeType : mMimeType + "; charset=" + mCharset.name();
    }
}
