/*
 * Flags-only event for the data cache, told apart from its siblings only by its type.
 */
package com.talderex.daily.common.event;

public class DataCacheClearEvent extends AbstractFlagsEvent {
    public DataCacheClearEvent(int flags) {
        super(flags);
    }
}
