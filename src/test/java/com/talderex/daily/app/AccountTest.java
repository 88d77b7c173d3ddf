/*
 * Drives the account flows through Robolectric activities: logging in with a username and
 * password, the error toasts for bad input, logging in through an activation link caught by the
 * register page's WebView, renaming and logging out from one's own profile, being signed out when
 * the server refuses the token, and viewing another user's profile. Each test builds activities
 * directly and clicks their views. It then waits on the application's login state, on toasts or on
 * the server's records. Whether the login was stored is checked by building a fresh
 * AccountController on the same application, which must see what the flow saved.
 */
package com.talderex.daily.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talderex.daily.AppTestBase;
import com.talderex.daily.R;
import com.talderex.daily.account.AccountController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /** Types the user and password into LoginActivity and presses the login button. */
    private static Activity loginScreen(String user, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled; every call builds a new LoginActivity.
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresAccountForNextStartAndDrawerShowsUser() {
        Activity login = loginScreen("reader", "reader-pass");
        // Success needs both conditions at once: the app reports a login and LoginActivity has
        // finished itself.
        assertTrue(waitFor(() -> app().isLogin() && login.isFinishing(), 10000));
        assertEquals("Reader", app().getActiveName());
        // the next start reads the account that the login stored
        AccountController next = new AccountController(app());
        assertTrue(next.isLogin());
        // Id 1001 belongs to reader; CommentsTest uses the same id as the author of the comment
        // reader may delete.
        assertEquals("1001", next.getActiveAccount().getUser().id);
        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // The drawer's header row, item_box, shows the active user's name; it is filled
        // asynchronously, hence the wait.
        TextView header = (TextView) home.findViewById(R.id.item_box).findViewById(R.id.item_text);
        assertTrue(waitFor(() -> "Reader".equals(header.getText().toString()), 10000));
    }

    @Test
    public void wrongPasswordOrBadInputShowsErrorAndStaysLoggedOut() {
        // A rejected password must leave the user logged out and LoginActivity open, with the
        // mismatch message as the latest toast.
        Activity login = loginScreen("reader", "wrong");
        String mismatch = login.getString(R.string.error_username_password_mismatch);
        assertTrue(waitFor(() -> mismatch.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(app().isLogin());
        assertFalse(login.isFinishing());
        // Each call builds a fresh LoginActivity, and the toast is checked right after the click
        // with no wait, so these input checks answer synchronously; "reader@" fails the email
        // format check.
        loginScreen("reader@", "x");
        assertEquals(login.getString(R.string.error_email_format), ShadowToast.getTextOfLatestToast());
        loginScreen("", "x");
        assertEquals(login.getString(R.string.error_username_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationLinkFromRegisterPageLogsIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.btn_signup).performClick();
        // peek, rather than get, leaves the started request queued, so follow(login) can still
        // build the register activity from it.
        Intent sent = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity register = follow(login);
        WebView web = (WebView) register.findViewById(R.id.webview);
        // The page's WebViewClient is called as a navigation to the activation URL would call it;
        // the login_code parameter carries the code, and handling it finishes the register
        // activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "doubandaily://activated?login_code=activate-1002");
        assertTrue(register.isFinishing());
        // Robolectric does not route results between activities, so the register activity's result
        // is handed to login by hand; login then completes the sign-in as user 1002.
        shadowOf(login).receiveResult(sent, shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        assertTrue(waitFor(() -> app().isLogin(), 10000));
        assertEquals("1002", app().getActiveAccount().getUser().id);
    }

    @Test
    public void renameThenLogoutFromOwnProfile() {
        login("newcomer", "newcomer-pass");
        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.item_box).performClick();
        Activity profile = follow(home);
        // The rename icon is shown only on one's own profile, so its visibility marks the profile
        // as loaded.
        assertTrue(waitFor(() -> profile.findViewById(R.id.name_icon).getVisibility() == View.VISIBLE, 10000));

        profile.findViewById(R.id.name_icon).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.new_name)).setText("Newcomer Two");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name must reach both the app's active name and the server's record for 1002, the
        // id that newcomer logs in as.
        assertTrue(waitFor(() -> "Newcomer Two".equals(app().getActiveName()), 15000));
        assertEquals("Newcomer Two", server.person("1002").get("name").getAsString());

        profile.findViewById(R.id.btn_logout).performClick();
        idle();
        // Logout asks for confirmation; only the positive button logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !app().isLogin(), 10000));
        // A fresh controller shows that the stored account was removed, not just the in-memory
        // state.
        assertFalse(new AccountController(app()).isLogin());
    }

    @Test
    public void tokenRefusedByServerSignsOut() throws Exception {
        login("reader", "reader-pass");
        Activity comments = CommentsTest.openComments(301);
        // Once the server forgets every issued token, the next send is refused; the app must log
        // out, show the auth-failed toast and clear the stored account.
        server.forgetTokens();
        CommentsTest.send(comments, "Is anyone there?");
        assertTrue(waitFor(() -> !app().isLogin(), 10000));
        assertEquals(comments.getString(R.string.error_auth_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new AccountController(app()).isLogin());
    }

    @Test
    public void otherUsersProfileAndIntro() {
        // The counts 3, 12 and 7 differ, so each one can be told apart in its own view below.
        server.add("authors", "{\"id\": \"2009\", \"name\": \"Ada Voss\", \"intro\": \"Maps old rivers.\","
                + " \"following_count\": 3, \"follower_count\": 12, \"status_count\": 7}");
        login("reader", "reader-pass");
        Intent intent = new Intent(app(), UserProfileActivity.class);
        intent.putExtra("com.talderex.daily.extra.ID", "2009");
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> "Ada Voss".contentEquals(((TextView) profile.findViewById(R.id.name)).getText()), 10000));
        assertEquals("3", ((TextView) profile.findViewById(R.id.followings_value)).getText().toString());
        assertEquals("12", ((TextView) profile.findViewById(R.id.followers_value)).getText().toString());
        assertEquals("7", ((TextView) profile.findViewById(R.id.item_statuses).findViewById(android.R.id.text2))
                .getText().toString());
        // On another user's profile the rename icon and the logout section are hidden and the
        // follow button is shown.
        assertEquals(View.GONE, profile.findViewById(R.id.name_icon).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.section_logout).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_follow).getVisibility());

        profile.findViewById(R.id.btn_intro).performClick();
        Activity intro = follow(profile);
        assertEquals("Maps old rivers.", ((TextView) intro.findViewById(android.R.id.text1)).getText().toString());
    }
}
