/*
 * Shows the past stream screen by placing a PastStreamFragment in the layout's container, with an
 * up arrow in the action bar and the progress indicator hidden. The list header and footer click
 * callbacks do nothing. The page name it reports is its simple class name.
 */
package com.talderex.daily.app;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.talderex.daily.R;
import com.talderex.daily.fragment.BaseFragment;
import com.talderex.daily.fragment.PastStreamFragment;
import com.talderex.daily.model.ListViewCallbacks;

public class PastStreamActivity extends BaseActivity implements ListViewCallbacks {
    private static final String TAG = PastStreamActivity.class.getSimpleName();
    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_past_stream);
        hideProgressIndicator();
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Each onCreate, including one after the activity is re-created, builds a new fragment,
        // and replace swaps out any fragment restored into the container.
        mFragment = new PastStreamFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, mFragment);
        // This allows the commit even after the activity state is saved, at the cost that the
        // change may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHeaderClick(View headerView) {

    }

    @Override
    public void onFooterClick(View footerView) {

    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
