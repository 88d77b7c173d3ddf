/*
 * Flags-only image cache event, with the same shape as the clear and purge events.
 */
package com.talderex.daily.common.event;

public class ImageCacheUpdateEvent extends AbstractFlagsEvent {
    public ImageCacheUpdateEvent(int flags) {
        super(flags);
    }
}
