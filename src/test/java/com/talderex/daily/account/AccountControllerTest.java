/*
 * Tests accounts at two levels: AccountSQLiteStore on its own, keyed by the user id as a string,
 * and the AccountController of the running app, which keeps the active account and writes through
 * to the same store. The second test uses waitFor wherever a change reaches the store later,
 * before a fresh controller or store reads it back.
 */
package com.talderex.daily.account;

import com.talderex.api.model.OAuthToken;
import com.talderex.api.model.User;
import com.talderex.daily.AppTestBase;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Accounts kept by AccountSQLiteStore and switched by AccountController as MainApp builds it.
 */
public class AccountControllerTest extends AppTestBase {

    @Test
    public void storeKeepsOneRowAnAccountNewestFirst() throws Exception {
        AccountSQLiteStore store = new AccountSQLiteStore(app());
        // An account with no token is refused.
        assertFalse(store.put(new AccountInfo(null, user(1001, "reader"))));
        assertTrue(store.put(account(1001, "reader")));
        // The pauses keep the puts apart in time, since the assertions below expect newest first.
        Thread.sleep(5);
        assertTrue(store.put(account(1002, "newcomer")));
        Thread.sleep(5);
        AccountInfo renamed = account(1001, "reader");
        renamed.getUser().name = "Reader Renamed";
        // Putting id 1001 again replaces its row: getAll still holds two, and the renamed one
        // comes first as the last put.
        assertTrue(store.put(renamed));

        List<AccountInfo> all = store.getAll();
        assertEquals(2, all.size());
        assertEquals("Reader Renamed", all.get(0).getName());
        assertEquals("newcomer", all.get(1).getUid());
        // get takes the user id string, while getUid is the user's uid field.
        AccountInfo read = store.get("1001");
        assertEquals(1001L, read.getId());
        assertEquals("token-1001", read.getAccessToken());

        assertTrue(store.remove("1001"));
        // A second remove of the same id finds no row and returns false.
        assertFalse(store.remove("1001"));
        assertNull(store.get("1001"));
        store.close();
    }

    @Test
    public void addActivateAndRemoveAccounts() {
        final AccountController accounts = app().getAccountController();
        // The controller may still be loading; waitFor runs the looper until it reports
        // initialized.
        assertTrue(waitFor(() -> accounts.isInitialized(), 10000));
        assertFalse(accounts.addAccount(new AccountInfo(token(1001), null), true));

        assertTrue(accounts.addAccount(account(1001, "reader"), true));
        assertTrue(app().isLogin());
        assertEquals("reader", accounts.getActiveUid());
        assertTrue(accounts.addAccount(account(1002, "newcomer"), false));
        assertEquals("reader", accounts.getActiveUid());
        assertFalse(accounts.switchAccount(account(1001, "reader")));
        // Index 1 of getAccounts is expected to be newcomer, the account added second.
        assertTrue(accounts.switchAccount(accounts.getAccounts().get(1)));
        assertEquals("newcomer", accounts.getActiveUid());

        // the next start reads the active account back and the list from the store
        assertTrue(waitFor(() -> new AccountSQLiteStore(app()).getAll().size() == 2, 10000));
        final AccountController next = new AccountController(app());
        assertTrue(waitFor(() -> next.isInitialized(), 10000));
        assertEquals("newcomer", next.getActiveUid());
        assertEquals(2, next.getAccounts().size());

        // removing the active account logs out; the other stays
        assertTrue(accounts.removeAccount(accounts.getActiveAccount()));
        assertFalse(accounts.isLogin());
        assertEquals(1, accounts.getAccounts().size());
        // Removing newcomer reaches the store later; reader stays in it.
        assertTrue(waitFor(() -> new AccountSQLiteStore(app()).get("1002") == null, 10000));
        assertEquals("reader", new AccountSQLiteStore(app()).getAll().get(0).getUid());
    }

    /**
     * Token and user share one id, the access token reads token-<id>, and the uid doubles as the
     * name.
     */
    private static AccountInfo account(long id, String uid) {
        return new AccountInfo(token(id), user(id, uid));
    }

    private static OAuthToken token(long id) {
        OAuthToken token = new OAuthToken();
        token.accessToken = "token-" + id;
        token.userId = id;
        return token;
    }

    private static User user(long id, String uid) {
        User user = new User();
        user.id = String.valueOf(id);
        user.uid = uid;
        user.name = uid;
        return user;
    }
}
