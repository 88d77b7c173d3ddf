package com.talderex.daily.common.exception;

import com.talderex.api.exception.ApiException;

/**
 * The access token was refused (HTTP 401 or an invalid-authorization code); wraps the
 * ApiException that carried it.
 */
public class TokenException extends Exception {

    public TokenException(ApiException cause) {
        super(cause);
    }
}
