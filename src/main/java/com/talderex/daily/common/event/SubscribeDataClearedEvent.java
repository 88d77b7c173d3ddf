package com.talderex.daily.common.event;

/**
 * The subscriptions kept on this device were cleared.
 */
public class SubscribeDataClearedEvent implements IEvent {
}
