/*
 * Flags-only image cache event; receivers recognise it solely by its class.
 */
package com.talderex.daily.common.event;

public class ImageCachePurgeEvent extends AbstractFlagsEvent {
    public ImageCachePurgeEvent(int flags) {
        super(flags);
    }
}
