/*
 * Reports the outcome of an offline download by carrying one OfflineController.DownloadStatus,
 * fixed at construction because the field is final.
 */
package com.talderex.daily.common.event;

import com.talderex.daily.controller.OfflineController;

public class OfflineResultEvent implements IEvent {

    private final OfflineController.DownloadStatus mStatus;

    public OfflineResultEvent(OfflineController.DownloadStatus status) {
        mStatus = status;
    }

    public OfflineController.DownloadStatus getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        // Logs show the label OfflineCompleteEvent, not this class's name, so search for that
        // text.
        final StringBuilder sb = new StringBuilder("OfflineCompleteEvent{");
        sb.append("mStatus=").append(mStatus);
        sb.append('}');
        return sb.toString();
    }
}
