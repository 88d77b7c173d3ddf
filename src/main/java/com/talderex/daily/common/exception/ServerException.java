package com.talderex.daily.common.exception;

import com.talderex.api.exception.ApiException;

/**
 * The server failed (HTTP 5xx); wraps the ApiException that carried it.
 */
public class ServerException extends Exception {

    public ServerException(ApiException cause) {
        super(cause);
    }
}
