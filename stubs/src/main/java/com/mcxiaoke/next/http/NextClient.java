// Stand-in for Android-Next http NextClient (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.http;

import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking HTTP client over one OkHttp 2 client. Default headers go on every request; default
 * params go into the query of GET/DELETE and into the body of POST/PUT.
 */
public class NextClient {
    private static final String TAG = "NextClient";
    private static final Map<String, String> NONE = Collections.emptyMap();

    private static NextClient sDefault;

    /**
     * Download progress, in bytes, reported as the body stream is read; total is -1 when the
     * length is unknown.
     */
    public interface ProgressCallback {
        void onProgress(long current, long total);
    }

    private final OkHttpClient mClient = new OkHttpClient();
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private boolean mDebug;

    public static synchronized NextClient getDefault() {
        if (sDefault == null) {
            sDefault = new NextClient();
        }
        return sDefault;
    }

    /**
     * The OkHttp client every request of this NextClient is sent through.
     */
    public OkHttpClient getClient() {
        return mClient;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public synchronized void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public synchronized void addHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    public synchronized void removeHeader(String key) {
        mHeaders.remove(key);
    }

    public void setUserAgent(String userAgent) {
        addHeader("User-Agent", userAgent);
    }

    public void setAuthorization(String authorization) {
        addHeader("Authorization", authorization);
    }

    public void removeAuthorization() {
        removeHeader("Authorization");
    }

    public synchronized void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public synchronized void addParams(Map<String, String> params) {
        mParams.putAll(params);
    }

    public NextResponse get(String url) throws IOException {
        return get(url, null, null);
    }

    public NextResponse get(String url, ProgressCallback callback) throws IOException {
        return get(url).progress(callback);
    }

    public NextResponse get(String url, Map<String, String> queries, Map<String, String> headers)
            throws IOException {
        return execute("GET", url, queries, null, null, headers);
    }

    public NextResponse delete(String url, Map<String, String> queries, Map<String, String> headers)
            throws IOException {
        return execute("DELETE", url, queries, null, null, headers);
    }

    public NextResponse post(String url, Map<String, String> forms) throws IOException {
        return post(url, forms, null);
    }

    public NextResponse post(String url, Map<String, String> forms, Map<String, String> headers)
            throws IOException {
        return execute("POST", url, null, forms, null, headers);
    }

    public NextResponse put(String url, Map<String, String> forms, Map<String, String> headers)
            throws IOException {
        return execute("PUT", url, null, forms, null, headers);
    }

    public NextResponse get(String url, NextParams params) throws IOException {
        return execute("GET", url, params.queries, params.forms, params, null);
    }

    public NextResponse delete(String url, NextParams params) throws IOException {
        return execute("DELETE", url, params.queries, params.forms, params, null);
    }

    public NextResponse post(String url, NextParams params) throws IOException {
        return execute("POST", url, params.queries, params.forms, params, null);
    }

    public NextResponse put(String url, NextParams params) throws IOException {
        return execute("PUT", url, params.queries, params.forms, params, null);
    }

    /**
     * For GET and DELETE the forms (if any) join the query, as there is no body.
     */
    private NextResponse execute(String method, String url, Map<String, String> queries,
                                 Map<String, String> forms, NextParams params,
                                 Map<String, String> headers) throws IOException {
        final boolean hasBody = "POST".equals(method) || "PUT".equals(method);
        final Map<String, String> defaults;
        final Map<String, String> defaultHeaders;
        synchronized (this) {
            defaults = new LinkedHashMap<String, String>(mParams);
            defaultHeaders = new LinkedHashMap<String, String>(mHeaders);
        }
        final HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("invalid url: " + url);
        }
        final HttpUrl.Builder ub = parsed.newBuilder();
        addQueries(ub, queries);
        if (!hasBody) {
            addQueries(ub, defaults);
            addQueries(ub, forms);
        }
        final Request.Builder rb = new Request.Builder().url(ub.build());
        defaultHeaders.putAll(headers == null ? NONE : headers);
        for (Map.Entry<String, String> e : defaultHeaders.entrySet()) {
            if (e.getValue() != null) {
                rb.header(e.getKey(), e.getValue());
            }
        }
        if (hasBody) {
            final Map<String, String> fields = new LinkedHashMap<String, String>(defaults);
            fields.putAll(forms == null ? NONE : forms);
            rb.method(method, body(fields, params));
        } else {
            rb.method(method, null);
        }
        final Request request = rb.build();
        if (mDebug) {
            Log.v(TAG, method + " " + request.urlString());
        }
        final Response response = mClient.newCall(request).execute();
        if (mDebug) {
            Log.v(TAG, method + " " + request.urlString() + " -> " + response.code());
        }
        return new NextResponse(response);
    }

    private static void addQueries(HttpUrl.Builder ub, Map<String, String> queries) {
        if (queries != null) {
            for (Map.Entry<String, String> e : queries.entrySet()) {
                if (e.getValue() != null) {
                    ub.addQueryParameter(e.getKey(), e.getValue());
                }
            }
        }
    }

    private static RequestBody body(Map<String, String> fields, NextParams params) {
        if (params == null || params.files.isEmpty()) {
            final FormEncodingBuilder fb = new FormEncodingBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (e.getValue() != null) {
                    fb.add(e.getKey(), e.getValue());
                }
            }
            return fb.build();
        }
        final MultipartBuilder mb = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() != null) {
                mb.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, File> e : params.files.entrySet()) {
            final String type = params.fileTypes.get(e.getKey());
            final MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            mb.addFormDataPart(e.getKey(), e.getValue().getName(),
                    RequestBody.create(mediaType, e.getValue()));
        }
        return mb.build();
    }
}
