package com.crashlytics.android.core;

/**
 * Stand-in for the Crashlytics core kit (not served by any registry): only the builder this app
 * calls. Crash reports are sent nowhere.
 */
public class CrashlyticsCore {
    private final boolean mDisabled;

    private CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean disabled) {
            mDisabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
