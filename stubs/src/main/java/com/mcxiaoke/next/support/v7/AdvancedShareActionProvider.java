// Stand-in for Android-Next extras AdvancedShareActionProvider (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.support.v7;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Share menu as a sub-menu: first the app's ShareTargets, then the apps that take the share
 * intent (custom packages first, removed packages left out), at most the default length of them,
 * then an entry opening the system chooser when more apps are left.
 */
public class AdvancedShareActionProvider extends ActionProvider {
    private final Context mContext;
    private final List<ShareTarget> mTargets = new ArrayList<ShareTarget>();
    private final Set<String> mRemoved = new HashSet<String>();
    private final List<String> mCustom = new ArrayList<String>();
    private int mDefaultLength = 4;
    private Intent mIntent;
    private Bundle mExtras;

    public AdvancedShareActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * A target with the same title as an earlier one replaces it.
     */
    public void addShareTarget(ShareTarget target) {
        for (int i = 0; i < mTargets.size(); i++) {
            if (String.valueOf(mTargets.get(i).title).equals(String.valueOf(target.title))) {
                mTargets.set(i, target);
                return;
            }
        }
        mTargets.add(target);
    }

    public void removePackage(String packageName) {
        mRemoved.add(packageName);
    }

    public void addCustomPackage(String packageName) {
        if (!mCustom.contains(packageName)) {
            mCustom.add(packageName);
        }
    }

    public void setDefaultLength(int length) {
        mDefaultLength = length;
    }

    public void setShareIntent(Intent intent) {
        mIntent = intent;
    }

    public void setIntentExtras(Bundle extras) {
        mExtras = extras;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu menu) {
        menu.clear();
        for (ShareTarget target : mTargets) {
            menu.add(target.title).setIcon(target.icon).setOnMenuItemClickListener(target.listener);
        }
        if (mIntent == null) {
            return;
        }
        final PackageManager pm = mContext.getPackageManager();
        final List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : pm.queryIntentActivities(mIntent, 0)) {
            final String pkg = info.activityInfo.packageName;
            if (!mRemoved.contains(pkg)) {
                apps.add(mCustom.contains(pkg) ? countCustom(apps) : apps.size(), info);
            }
        }
        final int shown = Math.min(apps.size(), mDefaultLength);
        for (int i = 0; i < shown; i++) {
            final ResolveInfo info = apps.get(i);
            final Intent intent = newIntent().setComponent(new ComponentName(
                    info.activityInfo.packageName, info.activityInfo.name));
            menu.add(info.loadLabel(pm)).setIcon(info.loadIcon(pm))
                    .setOnMenuItemClickListener(new Launcher(intent));
        }
        if (apps.size() > shown) {
            menu.add("More…").setOnMenuItemClickListener(
                    new Launcher(Intent.createChooser(newIntent(), null)));
        }
    }

    private int countCustom(List<ResolveInfo> apps) {
        int n = 0;
        while (n < apps.size() && mCustom.contains(apps.get(n).activityInfo.packageName)) {
            n++;
        }
        return n;
    }

    private Intent newIntent() {
        final Intent intent = new Intent(mIntent);
        if (mExtras != null) {
            intent.putExtras(mExtras);
        }
        return intent;
    }

    private final class Launcher implements MenuItem.OnMenuItemClickListener {
        private final Intent mLaunch;

        Launcher(Intent intent) {
            mLaunch = intent;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (!(mContext instanceof Activity)) {
                mLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(mLaunch);
            return true;
        }
    }
}
