/*
 * Lets a component hand out the app's MainApp instance through getApp.
 */
package com.talderex.daily.model;

import com.talderex.daily.MainApp;

public interface IApplication {
    public MainApp getApp();
}
