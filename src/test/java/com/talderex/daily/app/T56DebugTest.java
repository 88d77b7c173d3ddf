package com.talderex.daily.app;

import android.view.View;
import android.view.ViewGroup;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.view.PageSwitcher;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class T56DebugTest extends AppTestBase {
    @Test
    public void dump() {
        PageNavActivity reader = ReaderTest.openFromHome("A morning on the old canal path");
        waitFor(() -> false, 1000);
        dump(reader.getWindow().getDecorView(), "");
    }

    static void dump(View v, String indent) {
        System.out.println("DBG " + indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " lp=" + (v.getLayoutParams() == null ? "" : v.getLayoutParams().width + "," + v.getLayoutParams().height));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
