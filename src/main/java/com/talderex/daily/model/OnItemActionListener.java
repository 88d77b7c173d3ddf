/*
 * Reports an action code on a list item with its position, view and data, typed by the caller.
 */
package com.talderex.daily.model;

public interface OnItemActionListener<ViewT, DataT> {
    void onItemAction(int action, int position, ViewT view, DataT data);
}
