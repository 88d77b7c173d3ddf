/*
 * Flags-only data cache event, with the same shape as the clear and purge events.
 */
package com.talderex.daily.common.event;

public class DataCacheUpdateEvent extends AbstractFlagsEvent {
    public DataCacheUpdateEvent(int flags) {
        super(flags);
    }
}
