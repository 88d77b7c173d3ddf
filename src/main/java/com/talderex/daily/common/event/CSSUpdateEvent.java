/*
 * Carries the int version number of a CSS update, stored as given and echoed by getVersion and
 * toString.
 */
package com.talderex.daily.common.event;

public class CSSUpdateEvent implements IEvent {
    private int version;
    public CSSUpdateEvent(int ver) {
        version = ver;
    }
    public int getVersion (){
        return version;
    }
    @Override
    public String toString() {
        return "CSSUpdateEvent{" +
                "version=" + version +
                '}';
    }
}
