/*
 * Adds a plain public index string to Author; nothing here annotates it for Gson or writes it to a
 * Parcel.
 */
package com.talderex.daily.api.model;

import com.talderex.api.model.Author;

public class AuthorExtend extends Author {

    public String index;

}
