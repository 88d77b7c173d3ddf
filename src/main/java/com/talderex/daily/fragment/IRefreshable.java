/*
 * Declares a reload taking two flags and a request to load more.
 */
package com.talderex.daily.fragment;

public interface IRefreshable {

    void refresh(boolean animation, boolean cancelListState);

    void loadMore();

}
