/*
 * Package-private hosts, paths and credential placeholders, with the full URLs derived by string
 * concatenation.
 */
package com.talderex.api;

interface Constants {
    public static final String OAUTH_TOKEN_PATH = "/service/auth2/token";
    public static final String DOMAIN = "talderex.com";
    public static final String HOST = "www.talderex.com";
    public static final String FEEDBACK_HOST = "help.talderex.com";
    /**
     * Resolves to "api.talderex.com". It is the ApiClient default and the host BaseApi forces.
     */
    public static final String API_HOST = "api." + DOMAIN;
    public static final String SHUO_API_KEY = "YOUR_SHUO_API_KEY";
    public static final String SHUO_API_SECRET = "YOUR_SHUO_API_SECRET";
    // oauth2
    public static final String OAUTH_TOKEN_URL = "https://" + HOST
            + OAUTH_TOKEN_PATH;
    public static final String OAUTH_REDIRECT_URL = "https://" + HOST;

}
