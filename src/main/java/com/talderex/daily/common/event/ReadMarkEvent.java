/*
 * Carries one int command in a final field, read back through getCmd.
 */
package com.talderex.daily.common.event;

public class ReadMarkEvent implements IEvent {

    private final int mCmd;

    public ReadMarkEvent(int cmd) {
        mCmd = cmd;
    }

    public int getCmd() {
        return mCmd;
    }
}
