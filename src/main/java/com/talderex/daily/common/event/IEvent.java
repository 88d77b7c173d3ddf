/*
 * Empty marker type that many events here implement, adding no methods.
 */
package com.talderex.daily.common.event;

public interface IEvent {
}
