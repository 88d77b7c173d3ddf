/*
 * Carries the VersionInfo from a version check together with whether that check was manual.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.api.model.VersionInfo;

public class VersionCheckEvent {

    private VersionInfo mInfo;
    private boolean mManual;


    public VersionCheckEvent(VersionInfo info, boolean manual) {
        mInfo = info;
        mManual = manual;
    }

    public boolean isManual() {
        return mManual;
    }

    public VersionInfo getInfo() {
        return mInfo;
    }

    @Override
    public String toString() {
        // Leaves out mManual, so a manual check and an automatic one with the same info print
        // alike.
        final StringBuilder sb = new StringBuilder("VersionCheckEvent{");
        sb.append("mInfo=").append(mInfo);
        sb.append('}');
        return sb.toString();
    }
}
