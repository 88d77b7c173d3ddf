/*
 * Four values chosen through EventReceiver.type(), whose default is Sender.
 */
package com.talderex.daily.common.annotation;

@SuppressWarnings("unused")
public enum EventType {
    Sender, Background, Async, Main;
}
