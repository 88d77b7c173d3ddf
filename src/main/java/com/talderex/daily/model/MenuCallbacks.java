/*
 * Receives a selected menu item together with a type code for the selection.
 */
package com.talderex.daily.model;

public interface MenuCallbacks {
    void onMenuItemSelected(int type, MenuItemInfo info);
}
