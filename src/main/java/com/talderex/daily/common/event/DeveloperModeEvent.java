/*
 * Carries one boolean for developer mode, read back through isEnabled.
 */
package com.talderex.daily.common.event;

public class DeveloperModeEvent implements IEvent {
    private boolean enabled;

    public DeveloperModeEvent(boolean value) {
        enabled = value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
