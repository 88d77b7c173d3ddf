/*
 * Resolves the stylesheet location for web content. It returns the newest downloaded CSS file for
 * a theme, searching down from the higher of the wanted and the saved version to the bundled
 * assets version. If no file is found it uses the bundled asset URL, and it asks RemoteCSSService
 * for an update whenever the chosen version differs from the wanted one.
 */
package com.talderex.daily.util;

import android.content.Context;

import com.talderex.daily.MainApp;
import com.talderex.daily.api.model.RemoteCSS;
import com.talderex.daily.controller.PreferenceController;
import com.talderex.daily.service.RemoteCSSService;
import com.talderex.daily.theme.AppTheme;
import com.mcxiaoke.next.utils.StringUtils;

import java.io.File;

public class CSSUtils {

    private static final String TAG = CSSUtils.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final int CSS_ASSETS_VERSION = 4;

    public static String findCSS(Context context, int wantVersion, String prefix) {
        MainApp app = MainApp.get(context);
        final AppTheme appTheme = app.getAppTheme();

        // An empty prefix selects the current theme name, so the file and asset names get a
        // "light" or "dark" suffix.
        final String theme = StringUtils.isEmpty(prefix) ? appTheme.getName() : prefix;
        final PreferenceController pc = app.getPreferenceController();

        int savedVersion = pc.getCSSLatestVersion();

        // find the highest available version
        int localVersion = Math.max(wantVersion, savedVersion);
        // if there is no current file matched the wantVersion
        // try to use default assets file

        int usableVersion = 0;
        String usablePath = null;
        final int min = CSS_ASSETS_VERSION;
        // Counts down inclusively; for example want 6 and saved 5 check versions 6, 5 and 4. If
        // both are below 4, the loop does not run.
        for (int i = localVersion; i >= min; i--) {
            File file = RemoteCSS.getCSS(app, theme, i);

            final boolean exists = file != null && file.exists();
            if (exists) {
                usablePath = file.getAbsolutePath();
                usableVersion = i;
                break;
            }
        }

        if (StringUtils.isEmpty(usablePath)) {
            usablePath = appTheme.getDefaultCSSUrl(theme);
        }

        // usableVersion stays 0 when the asset fallback is used, so the fallback triggers an
        // update unless wantVersion is 0. A newer saved file, for example found 7 but wanted 6,
        // also triggers one.
        if (usableVersion != wantVersion) {
            RemoteCSSService.updateVersionIfNeeded(app, wantVersion);
        }
        return usablePath;
    }

}
