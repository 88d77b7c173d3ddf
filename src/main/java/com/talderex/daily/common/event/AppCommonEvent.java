/*
 * Carries one int command for the whole app, meant to be one of the two TYPE_ constants, restart
 * or quit.
 */
package com.talderex.daily.common.event;

public class AppCommonEvent {

    public static final int TYPE_RESTART_APP = 0x00;
    public static final int TYPE_QUIT_APP = 0x01;

    /**
     * Holds any int it is given; the constructor does not check it against the constants.
     */
    private int mType;

    public AppCommonEvent(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AppCommonEvent{");
        sb.append("mType=").append(mType);
        sb.append('}');
        return sb.toString();
    }
}
