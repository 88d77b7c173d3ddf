// Stand-in for Android-Next http NextParams (not served by any registry): only the members this app calls.
package com.mcxiaoke.next.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-request parameters: query parameters for the URL, form fields for the body, and file parts
 * (which make the body multipart).
 */
public class NextParams {
    final Map<String, String> queries = new LinkedHashMap<String, String>();
    final Map<String, String> forms = new LinkedHashMap<String, String>();
    final Map<String, File> files = new LinkedHashMap<String, File>();
    final Map<String, String> fileTypes = new LinkedHashMap<String, String>();

    public NextParams query(String key, String value) {
        queries.put(key, value);
        return this;
    }

    public NextParams form(String key, String value) {
        forms.put(key, value);
        return this;
    }

    public NextParams file(String key, File file, String mimeType) {
        files.put(key, file);
        fileTypes.put(key, mimeType);
        return this;
    }
}
