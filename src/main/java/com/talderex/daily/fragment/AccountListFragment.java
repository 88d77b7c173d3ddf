/*
 * Rebuilds the list each time the fragment resumes. The AccountInfo list is kept in a field and
 * the names are added to the adapter in the same order, so a list position maps straight to an
 * account. A tap hands the account at that position to AccountController.
 */
package com.talderex.daily.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talderex.daily.MainApp;
import com.talderex.daily.account.AccountController;
import com.talderex.daily.account.AccountInfo;

import java.util.List;

/**
 * Lists the signed-in accounts by name; tapping one makes it the active account.
 */
public class AccountListFragment extends ListFragment {

    private List<AccountInfo> mAccounts;

    @Override
    public void onResume() {
        super.onResume();
        mAccounts = getController().getAccounts();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1);
        for (AccountInfo account : mAccounts) {
            adapter.add(account.getName());
        }
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // This relies on mAccounts being in the adapter's order, as both were set together in the
        // last onResume.
        getController().switchAccount(mAccounts.get(position));
    }

    private AccountController getController() {
        return MainApp.get().getAccountController();
    }
}
