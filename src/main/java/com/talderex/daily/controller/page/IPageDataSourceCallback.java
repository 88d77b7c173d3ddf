/*
 * Told the post count before and after each append.
 */
package com.talderex.daily.controller.page;

public interface IPageDataSourceCallback {

    // 数据源数据改变之后回调
    void onDataSourceUpdate(int oldTotal, int newTotal);

}
