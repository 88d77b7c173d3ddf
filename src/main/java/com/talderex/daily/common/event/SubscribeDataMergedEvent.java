package com.talderex.daily.common.event;

/**
 * The subscriptions kept on this device were merged into the signed-in account.
 */
public class SubscribeDataMergedEvent implements IEvent {
}
