/*
 * Marks methods with an EventType, Sender unless set; SOURCE retention drops the mark at compile
 * time.
 */
package com.talderex.daily.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface EventReceiver {
    EventType type() default EventType.Sender;
}
