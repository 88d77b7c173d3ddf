/*
 * Extends the base downloader by adding a User-Agent header to every connection it creates. The
 * header text is computed once in the constructor from the context and reused for every request.
 */
package com.talderex.daily.image;

import android.content.Context;

import com.talderex.api.ApiHelper;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Universal-Image-Loader's downloader, sending the app's User-Agent with each image request.
 */
public class UilImageDownloader extends BaseImageDownloader {

    private final String mUserAgent;

    public UilImageDownloader(Context context) {
        super(context);
        mUserAgent = ApiHelper.getUserAgent(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        conn.setRequestProperty("User-Agent", mUserAgent);
        return conn;
    }
}
