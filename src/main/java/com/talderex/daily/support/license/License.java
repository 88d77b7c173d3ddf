package com.talderex.daily.support.license;

/**
 * One entry of the licences xml: a name, its type (0 file, 1 library) and its text.
 */
public class License {

    public static final int TYPE_FILE = 0;
    public static final int TYPE_LIBRARY = 1;

    public final String name;
    public final int type;
    public final String text;

    public License(String name, int type, String text) {
        this.name = name;
        this.type = type;
        this.text = text;
    }
}
