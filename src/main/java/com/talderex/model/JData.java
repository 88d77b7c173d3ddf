package com.talderex.model;

/**
 * Base of the older data models (daily.api.model.Author); it adds nothing of its own.
 */
public class JData {

    public JData() {
    }
}
