package com.talderex.daily.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.app.ComposeActivity;
import com.talderex.daily.app.LoginActivity;
import com.talderex.daily.app.PageNavActivity;
import com.talderex.daily.app.WeiboEditActivity;
import com.mcxiaoke.next.support.v7.AdvancedShareActionProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareHelperTest extends AppTestBase {
    private static final String URL = "https://moment.talderex.com/post/301";

    private Activity mReader;

    /** The reader on the post, as a link to it opens it, once the post is shown. */
    private void openReader(int postId) {
        mReader = Robolectric.buildActivity(PageNavActivity.class, new Intent(app(), PageNavActivity.class)
                .putExtra("com.talderex.daily.extra.ID", postId)).setup().get();
        assertTrue(waitFor(() -> shareMenu().size() > 0, 10000));
    }

    /** The items the reader's share action offers. */
    private SubMenu shareMenu() {
        MenuBuilder menu = new MenuBuilder(mReader);
        mReader.onCreateOptionsMenu(menu);
        MenuItem share = menu.findItem(5003);
        AdvancedShareActionProvider provider = (AdvancedShareActionProvider) MenuItemCompat.getActionProvider(share);
        SubMenu sub = menu.addSubMenu("share");
        provider.onPrepareSubMenu(sub);
        return sub;
    }

    /** Taps the share item of that title. */
    private void pick(String title) {
        SubMenu sub = shareMenu();
        for (int i = 0; i < sub.size(); i++) {
            if (title.equals(String.valueOf(sub.getItem(i).getTitle()))) {
                ((MenuItemImpl) sub.getItem(i)).invoke();
                idle();
                return;
            }
        }
        throw new AssertionError("no share item " + title);
    }

    /** A notes app that takes shared text is installed. */
    private static void installNotes() {
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.ShareActivity";
        notes.nonLocalizedLabel = "Notes";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
    }

    @Test
    public void systemShareSheetGetsTitleAndLink() {
        installNotes();
        openReader(301);

        pick("Notes");
        Intent sent = shadowOf(mReader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.notes", sent.getComponent().getPackageName());
        assertEquals("A morning on the old canal path", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("A morning on the old canal path: ") && text.endsWith(" " + URL));
        assertEquals(URL, sent.getStringExtra("rec_url"));
    }

    @Test
    public void aPostWithoutATitleIsSharedUnderAnEmptyTitle() {
        login("reader", "reader-pass");
        server.add("posts", "{\"id\": 305, \"type\": \"article\", \"content\": \"<p>A photo.</p>\","
                + " \"author\": \"2001\", \"published_time\": \"today 11:00:00\"}");
        installNotes();
        openReader(305);

        pick("Notes");
        Intent sent = shadowOf(mReader).getNextStartedActivity();
        assertEquals("", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void weiboEditPostsItsTextAndServerRecordsTheShare() {
        openReader(301);
        // not bound yet: the Weibo stand-in binds at once, then the edit screen opens
        pick(mReader.getString(R.string.share_target_weibo));
        Activity edit = follow(mReader);
        assertTrue(edit instanceof WeiboEditActivity);
        ((EditText) edit.findViewById(android.R.id.edit)).setText("Worth a read");
        shadowOf(edit).clickMenuItem(R.id.menu_send);
        assertTrue(waitFor(() -> edit.isFinishing(), 10000));

        JsonObject share = server.records("shares").get(0);
        assertEquals("301", share.get("post_id").getAsString());
        assertEquals("stand-in-token", share.get("access_token").getAsString());
        String text = share.get("text").getAsString();
        assertTrue(text, text.startsWith("Worth a read //A morning on the old canal path: ") && text.endsWith(URL));
    }

    @Test
    public void composePostsAStatusWithTheLink() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText("reader");
        ((EditText) login.findViewById(R.id.edit_password)).setText("reader-pass");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> app().isLogin(), 10000));

        openReader(301);
        pick(mReader.getString(R.string.share_target_douban));
        Activity compose = follow(mReader);
        assertTrue(compose instanceof ComposeActivity);
        shadowOf(compose).clickMenuItem(R.id.menu_send); // empty text: nothing is sent
        ((EditText) compose.findViewById(android.R.id.edit)).setText("Lovely walk");
        shadowOf(compose).clickMenuItem(R.id.menu_send);
        assertTrue(waitFor(() -> compose.isFinishing(), 10000));

        assertEquals(1, server.records("statuses").size());
        JsonObject status = server.records("statuses").get(0);
        assertNotNull(status);
        assertEquals("1001", status.get("user_id").getAsString());
        assertEquals("Lovely walk", status.get("text").getAsString());
        assertEquals(URL, status.get("rec_url").getAsString());
        assertEquals("A morning on the old canal path", status.get("rec_title").getAsString());
    }
}
