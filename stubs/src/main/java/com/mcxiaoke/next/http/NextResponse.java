// Stand-in for Android-Next http NextResponse (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.http;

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

    NextResponse(Response response) {
        mResponse = response;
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
        return mResponse.body().byteStream();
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
