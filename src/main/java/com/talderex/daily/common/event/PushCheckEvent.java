/*
 * Reports two independent results of a push check: whether push is enabled and whether it is
 * registered. Both fields are final, so an instance never changes once built.
 */
package com.talderex.daily.common.event;

public class PushCheckEvent {

    private final boolean mEnabled;
    private final boolean mRegistered;

    public PushCheckEvent(boolean enabled, boolean registered) {
        mEnabled = enabled;
        mRegistered = registered;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    @Override
    public String toString() {
        // Prints both flags in constructor order.
        final StringBuilder sb = new StringBuilder("PushCheckEvent{");
        sb.append("mEnabled=").append(mEnabled);
        sb.append(", mRegistered=").append(mRegistered);
        sb.append('}');
        return sb.toString();
    }
}
