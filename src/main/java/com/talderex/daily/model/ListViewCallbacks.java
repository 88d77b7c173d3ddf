/*
 * Callbacks for clicks on a list's header and footer, each given the clicked view.
 */
package com.talderex.daily.model;

import android.view.View;

public interface ListViewCallbacks {
    void onHeaderClick(View view);

    void onFooterClick(View view);

}
