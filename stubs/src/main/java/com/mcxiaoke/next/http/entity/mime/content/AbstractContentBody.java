// Stand-in for Android-Next http AbstractContentBody (not served by any registry): only the members StringBody uses.
package com.mcxiaoke.next.http.entity.mime.content;

import com.mcxiaoke.next.http.entity.ContentType;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a multipart body: its content type plus how to write it.
 */
public abstract class AbstractContentBody {
    private final ContentType mContentType;

    protected AbstractContentBody(ContentType contentType) {
        mContentType = contentType;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public abstract String getTransferEncoding();

    public abstract long getContentLength();

    public abstract String getFilename();

    public abstract void writeTo(OutputStream out) throws IOException;
}
