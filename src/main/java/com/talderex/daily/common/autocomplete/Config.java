/*
 * Default and upper suggestion counts that AutoCompleteAdapterBase starts from.
 */
package com.talderex.daily.common.autocomplete;

final class Config {

    public static final int AUTO_COMPLETE_SIZE_DEFAULT = 20;
    public static final int AUTO_COMPLETE_SIZE_MAX = 60;

}
