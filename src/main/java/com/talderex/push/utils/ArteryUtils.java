package com.talderex.push.utils;

public class ArteryUtils {

    /**
     * Names a service status as sent in STATUS_CHANGE's "service_status": the state of the MQTT
     * connection (MqttClient.getConnState(), 4 when there is no client).
     */
    public static String getMessageByServiceStatus(int status) {
        switch (status) {
            case 0:
                return "connected";
            case 1:
                return "connecting";
            case 2:
                return "disconnecting";
            case 3:
                return "disconnected";
            case 4:
                return "closed";
            default:
                return "unknown(" + status + ")";
        }
    }
}
