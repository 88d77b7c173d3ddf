package com.talderex.daily;

/**
 * Permission name constants.
 */
public final class Manifest {
    /**
     * Custom permission strings, one per action.
     */
    public static final class permission {
        /** Allows the holder to receive messages. */
        public static final String RECEIVE_MESSAGE="com.talderex.artery.RECEIVE_MESSAGE";
        /** Allows the holder to control the service */
        public static final String CONTROL_SERVICE="com.talderex.artery.CONTROL_SERVICE";
    }
}
