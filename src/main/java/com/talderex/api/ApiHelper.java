/*
 * Static helpers shared by the API clients, with three lazily filled static caches: device id,
 * user agent and one Gson instance. parseResponse is the common step that turns a NextResponse
 * into a body string or an ApiException. buildUrl joins the scheme, host and path into an absolute
 * URL. The first Context passed to a cached getter decides its value, and later calls ignore their
 * argument.
 */
package com.talderex.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.talderex.api.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mcxiaoke.next.http.NextResponse;

import java.io.IOException;

public final class ApiHelper {

    public static String getDeviceId(final Context context) {
        if (sDeviceIdCache == null) {
            sDeviceIdCache = UDID.generate(context);
        }
        return sDeviceIdCache;
    }

    public static String getUserAgent(final Context context) {
        if (sUserAgentCache == null) {
            sUserAgentCache = generateUA(context);
        }
        return sUserAgentCache;
    }

    /**
     * If the package lookup fails, an empty PackageInfo is used, so versionName appends as "null"
     * and versionCode as 0. Example: package "a.b", version "1.0", code 3, SDK 21 and release
     * "5.0" start "a.b/1.0(3) Android/21 5.0".
     */
    private static String generateUA(final Context context) {
        PackageInfo info;
        final String packageName = context.getPackageName();
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (final Exception e) {
            info = new PackageInfo();
        }
        final StringBuilder ua = new StringBuilder();
        // [PKG]/[VER]([VERC]) Android/[SDK] [RELEASE] [PROD] [MANU] [MODEL]
        ua.append(packageName);
        ua.append("/");
        ua.append(info.versionName);
        ua.append("(");
        ua.append(info.versionCode);
        ua.append(")");
        ua.append(" Android/");
        ua.append(Build.VERSION.SDK_INT);
        ua.append(" ");
        ua.append(Build.VERSION.RELEASE);
        try {
            ua.append(" ");
            ua.append(Build.PRODUCT);
            ua.append(" ");
            ua.append(Build.MANUFACTURER);
            ua.append(" ");
            ua.append(Build.MODEL);
        } catch (final Exception e) {
        }
        return ua.toString();
    }

    public static String toJson(final Object object) {
        return getGson().toJson(object);
    }

    public static Gson getGson() {
        if (gson == null) {
            // serializeNulls writes null fields as JSON null instead of dropping them, and
            // disableHtmlEscaping leaves characters such as < and = unescaped.
            gson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
                    .create();
        }
        return gson;
    }

    public static String parseResponse(final NextResponse response)
            throws ApiException, IOException {
        // The code and body are read before the success check, so the ApiException carries both.
        final int code = response.code();
        final String content = response.string();
        if (!response.successful()) {
            throw new ApiException(code, content);
        }
        return content;
    }

    public static String buildUrl(final String host, final String path) {
        return buildUrl(host, path, true);
    }

    public static String buildUrl(final String host, final String path,
                                  final boolean ssl) {
        final StringBuilder sb = new StringBuilder();
        sb.append((ssl) ? "https://" : "http://");
        sb.append(host);
        if (!path.startsWith("/")) {
            sb.append("/");
        }
        sb.append(path);
        return sb.toString();
    }

    private static String sDeviceIdCache;

    private static String sUserAgentCache;

    private static Gson gson;
}
