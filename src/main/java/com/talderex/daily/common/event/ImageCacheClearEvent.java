/*
 * Flags-only event for the image cache, told apart from its siblings by type.
 */
package com.talderex.daily.common.event;

public class ImageCacheClearEvent extends AbstractFlagsEvent {
    public ImageCacheClearEvent(int flags) {
        super(flags);
    }
}
