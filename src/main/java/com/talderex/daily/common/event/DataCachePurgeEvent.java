/*
 * Flags-only data cache event; receivers recognise it solely by its class.
 */
package com.talderex.daily.common.event;

public class DataCachePurgeEvent extends AbstractFlagsEvent {
    public DataCachePurgeEvent(int flags) {
        super(flags);
    }
}
