package com.talderex.daily;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talderex.daily.app.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): runs the app from MainApp and its launcher activity under
 * Robolectric, its host here, beside the server stand-in, and does the host's part: it runs the
 * main looper and the services the app starts, follows the activities it starts, then prints
 * what the screen shows and saves a screenshot. It is no test: surefire runs it only when named.
 * -Dstart.guideSeen=true starts as a user who has seen the first-run guide;
 * -Dstandin.data=FILE gives the server stand-in another data file.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.guideSeen")) {
            app().getPreferenceController().saveShowNewbieGuide(false);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        while (true) {
            final Activity shown = current;
            // the splash closes itself within 3.5 s; other screens stay until the user acts
            waitFor(() -> shown.isFinishing(), 5000);
            Activity next = follow(shown);
            if (next == null) {
                break;
            }
            current = next;
        }
        waitFor(() -> false, 3000);
        System.out.println("== The screen shows " + current.getClass().getSimpleName() + ":");
        System.out.println(screenText(current));
        View decor = current.getWindow().getDecorView();
        File file = new File(System.getProperty("buildDir", "target"), "start-screen.png");
        try {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Screenshot: " + file.getAbsolutePath());
        } catch (RuntimeException | LinkageError e) {
            System.out.println("== No screenshot on this machine: " + e);
        }
    }
}
