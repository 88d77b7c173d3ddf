/*
 * Downloads one image URL into the cache folder that ImageConfig defines, or reuses the file
 * already there, and records the outcome on the request. The download is written to a .tmp file
 * and renamed to the final name only after the stream is saved, and an existing final file is
 * treated as complete. fetch lets IOExceptions escape; fetchNoThrow wraps it for callers that need
 * a result regardless.
 */
package com.talderex.daily.image;

import android.content.Context;

import com.mcxiaoke.next.http.NextClient;
import com.mcxiaoke.next.http.NextResponse;
import com.mcxiaoke.next.utils.IOUtils;

import java.io.File;
import java.io.IOException;

public class ImageFetcher {

    private static final boolean DEBUG = false;
    private static final String TAG = ImageFetcher.class.getSimpleName();

    /**
     * Any exception is recorded on the info, which is returned unsuccessful so the callback still
     * fires.
     */
    public static ImageRequestInfo fetchNoThrow(Context context, ImageRequestInfo info) {
        try {
            return fetch(context, info);
        }
        catch (Exception e) {
            info.success = false;
            info.exception = e;
            return info;
        }
    }

    public static ImageRequestInfo fetch(Context context, ImageRequestInfo info) throws IOException {
        String url = info.url;
        File file = ImageConfig.getFile(context, url);
        File tempFile = ImageConfig.getTempFile(context, url);
        boolean done = false;
        boolean cache = false;
        // A cache hit skips the network entirely; path is then set and cache is true.
        if (file.exists()) {
            done = true;
            cache = true;
        } else {
            try {
                NextResponse response = NextClient.getDefault().get(url);
                if (response.successful()) {
                    IOUtils.writeStream(tempFile, response.stream());
                    done = tempFile.renameTo(file);
                }
            } finally {
                // Runs on every path and removes a partial file after a failed or thrown download;
                // after a successful rename the temp name no longer exists, so this deletes
                // nothing.
                tempFile.delete();
            }
        }
        // A non-successful response or a failed rename leaves success false and path unset, with
        // no exception recorded.
        info.success = done;
        if (done) {
            info.path = file.getPath();
            info.cache = cache;
        }
        return info;
    }


}
