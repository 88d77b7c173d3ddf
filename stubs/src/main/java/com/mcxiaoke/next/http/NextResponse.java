// Stand-in for Android-Next http NextResponse (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.http;

import com.mcxiaoke.next.io.CountingInputStream;
import com.mcxiaoke.next.utils.IOUtils;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The answer to one NextClient request: a thin wrapper over the OkHttp response.
 */
public class NextResponse {
    private final Response mResponse;
    private NextClient.ProgressCallback mCallback;

    NextResponse(Response response) {
        mResponse = response;
    }

    NextResponse progress(NextClient.ProgressCallback callback) {
        mCallback = callback;
        return this;
    }

    public int code() {
        return mResponse.code();
    }

    public boolean successful() {
        return mResponse.isSuccessful();
    }

    /**
     * Reads the whole body as text; the body can be read once.
     */
    public String string() throws IOException {
        return mResponse.body().string();
    }

    public InputStream stream() throws IOException {
        final InputStream in = mResponse.body().byteStream();
        if (mCallback == null) {
            return in;
        }
        final long total = mResponse.body().contentLength();
        return new CountingInputStream(in) {
            @Override
            protected synchronized void afterRead(int n) {
                super.afterRead(n);
                if (n > 0) {
                    mCallback.onProgress(getByteCount(), total);
                }
            }
        };
    }

    /**
     * Writes the body to the file whatever the status code, then closes the body.
     */
    public void writeTo(File file) throws IOException {
        try {
            if (!IOUtils.writeStream(file, stream())) {
                throw new IOException("can not write " + file);
            }
        } finally {
            mResponse.body().close();
        }
    }
}
