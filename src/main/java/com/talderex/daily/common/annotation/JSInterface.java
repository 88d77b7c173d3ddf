/*
 * Method marker with no members and SOURCE retention, so compiled classes keep no trace of it.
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
public @interface JSInterface {
}
