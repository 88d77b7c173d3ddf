/*
 * Carries a failed API call as a checked exception, holding the HTTP status together with a
 * numeric API code, a message and a request string. The code constants fall in two groups: 100 to
 * 124, and 1000 to 1009 plus 999 and 1999. One constructor takes these parts directly. The other
 * takes a raw JSON error body, keeps it in json and pulls code, msg and request out of it.
 */
package com.talderex.api.exception;

import org.json.JSONObject;

public class ApiException extends Exception {
    public static final int NEED_PERMISSION = 1000;
    public static final int URI_NOT_FOUND = 1001;
    public static final int MISSING_ARGS = 1002;
    public static final int IMAGE_TOO_LARGE = 1003;
    public static final int HAS_BAN_WORD = 1004;
    public static final int INPUT_TOO_SHORT = 1005;
    public static final int TARGET_NOT_FOUND = 1006;

    public static final int NEED_CAPTCHA = 1007;
    public static final int IMAGE_UNKNOWN = 1008;
    public static final int IMAGE_WRONG_FORMAT = 1009;
    public static final int UNKNOWN_V2_ERROR = 1999;
    public static final int UNKNOWN = 999;


    public static final int INVALID_REQUEST_SCHEME = 100;
    public static final int INVALID_REQUEST_METHOD = 101;
    public static final int ACCESS_TOKEN_IS_MISSING = 102;
    public static final int INVALID_ACCESS_TOKEN = 103;
    public static final int INVALID_APIKEY = 104;
    public static final int APIKEY_IS_BLOCKED = 105;

    public static final int ACCESS_TOKEN_HAS_EXPIRED = 106;
    public static final int INVALID_REQUEST_URI = 107;
    public static final int INVALID_CREDENTIAL = 108;
    public static final int INVALID_CREDENTIAL2 = 109;
    public static final int NOT_TRIAL_USER = 110;
    public static final int RATE_LIMIT_EXCEEDED = 111;
    public static final int RATE_LIMIT_EXCEEDED2 = 112;

    public static final int REQUIRED_PARAMETER_IS_MISSING = 113;
    public static final int UNSUPPORTED_GRANT_TYPE = 114;
    public static final int UNSUPPORTED_RESPONSE_TYPE = 115;
    public static final int CLIENT_SECRET_MISMATCH = 116;
    public static final int REDIRECT_URI_MISMATCH = 117;
    public static final int INVALID_AUTHORIZATION_CODE = 118;
    public static final int INVALID_REFRESH_TOKEN = 119;
    public static final int USERNAME_PASSWORD_MISMATCH = 120;
    public static final int INVALID_USER = 121;
    public static final int USER_HAS_BLOCKED = 122;
    public static final int ACCESS_TOKEN_HAS_EXPIRED_SINCE_PASSWORD_CHANGED = 123;
    public static final int ACCESS_TOKEN_HAS_NOT_EXPIRED = 124;


    /**
     * The public fields can be read and changed by any holder of the exception. The constructors
     * below are the only place they are filled.
     */
    public int status; // http response status code

    public int code; // api response code
    public String msg;
    public String request;
    public String json; // original json string

    /**
     * Builds the exception from known parts. Here json stays null and code is taken exactly as
     * given.
     */
    public ApiException(int status, int code, String msg) {
        super("status:" + status + ",code:" + code + ",msg:" + msg);
        this.status = status;
        this.code = code;
        this.msg = msg;
        this.request = null;
    }

    /**
     * Parses the body as JSON. A missing key yields 0 for code and an empty string for msg or
     * request, because optInt and optString supply those defaults. If the body is not valid JSON,
     * code stays 0, request stays null and msg holds the parser's error text, while json still
     * keeps the raw body.
     */
    public ApiException(int status, String content) {
        super("status:" + status + ",error:" + content);
        this.status = status;
        this.json = content;
        try {
            JSONObject jo = new JSONObject(content);
            this.code = jo.optInt("code");
            this.msg = jo.optString("msg");
            this.request = jo.optString("request");
        } catch (Exception ex) {
            this.msg = ex.getMessage();
        }
    }
}
