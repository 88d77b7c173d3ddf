/*
 * Declares a final class in the account package with no members.
 */
package com.talderex.daily.account;

public final class Converter {

}
