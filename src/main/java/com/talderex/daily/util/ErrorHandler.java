/*
 * Turns failures into string resource ids for user-facing messages, optionally showing them as a
 * toast. getErrorMessageId is the entry point: an ApiException goes through handleHttpException on
 * its status and then a switch on its code, while any other Throwable is rethrown inside
 * unpackThrowable so its runtime type picks the message. Authentication failures, whether a 401
 * status, a token error code or a TokenException, also remove the active account through the
 * shared MainApp instance as a side effect. A result of zero or below is replaced by the generic
 * unknown-error id before it is returned.
 */
package com.talderex.daily.util;

import android.content.Context;

import com.talderex.api.exception.ApiException;
import com.talderex.daily.MainApp;
import com.talderex.daily.R;
import com.talderex.daily.account.AccountController;
import com.talderex.daily.common.exception.ServerException;
import com.talderex.daily.common.exception.TokenException;
import com.mcxiaoke.next.utils.AndroidUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class ErrorHandler {
    public static final String TAG = ErrorHandler.class.getSimpleName();
    public static final boolean DEBUG = false;

    private ErrorHandler() {
    }

    /**
     * The context argument is not used; the account comes from the MainApp singleton, so this
     * removes whichever account is active when the error is handled.
     */
    private static void handleTokenInvalid(final Context context) {
        MainApp app = MainApp.get();
        AccountController controller = app.getAccountController();
        controller.removeAccount(app.getActiveAccount());
    }

    /**
     * Rethrowing lets the catch clauses dispatch on the runtime type. Order matters:
     * UnknownHostException, ConnectException and SocketTimeoutException are IOException
     * subclasses, so they must come before the IOException clause or they would be unreachable and
     * fail to compile. A null throwable makes throw raise NullPointerException, which lands in the
     * RuntimeException clause and yields error_unknown.
     */
    private static int unpackThrowable(final Context context, final Throwable throwable) {
        try {
            throw throwable;
        } catch (UnknownHostException e) {
            return R.string.error_unknown_host;
        } catch (ConnectException e) {
            // A refused connection shows the same message as an unresolved host.
            return R.string.error_unknown_host;
        } catch (SocketTimeoutException e) {
            return R.string.error_socket_timeout;
        } catch (IOException e) {
            // Any other IOException subtype gets the generic network message.
            return R.string.error_network_io;
        } catch (ServerException e) {
            return R.string.error_server_error;
        } catch (TokenException e) {
            // A TokenException clears the active account before the message id is returned.
            handleTokenInvalid(context);
            return R.string.error_auth_failed;
        } catch (RuntimeException e) {
            return R.string.error_unknown;
        } catch (Throwable e) {
            return R.string.error_unknown;
        }
    }

    /**
     * The status is checked before the API code: any status of 500 or more, e.g. 503, gives
     * error_server_error whatever the code says, and 401 clears the account. Returning -1 tells
     * handleApiException to go on to the code switch.
     */
    private static int handleHttpException(final Context context,
                                           final ApiException exception) {
        if (exception.status >= 500) {
            return R.string.error_server_error;
        }
        if (exception.status == 401) {
            handleTokenInvalid(context);
            return R.string.error_auth_failed;
        }
        return -1;
    }

    private static int handleApiException(final Context context,
                                          final ApiException exception) {
        int ret = handleHttpException(context, exception);
        // Resource ids are positive, so an id from handleHttpException ends the lookup here, while
        // -1 does not.
        if (ret > 0) {
            return ret;
        }
        // ApiException and ErrorCode constants share this switch, so an ErrorCode value equal to
        // any other constant already used as a label would be a duplicate case and fail to
        // compile.
        switch (exception.code) {
            // auth failed
            case ApiException.ACCESS_TOKEN_IS_MISSING:
            case ApiException.INVALID_ACCESS_TOKEN:
            case ApiException.ACCESS_TOKEN_HAS_EXPIRED:
            case ApiException.ACCESS_TOKEN_HAS_EXPIRED_SINCE_PASSWORD_CHANGED:
            case ApiException.ACCESS_TOKEN_HAS_NOT_EXPIRED:
                // Has the same side effect as a 401 status: the active account is removed.
                ret = R.string.error_auth_failed;
                handleTokenInvalid(context);
                break;
            // passport
            // invalid_user_error
            case ApiException.INVALID_USER:
                ret = R.string.error_invalid_user;
                break;
            // can_only_update_name_per_month
            case ErrorCode.USER_NAME_CHANGE_PER_MONTH:
                ret = R.string.error_api_can_only_update_name_per_month;
                break;
            case ApiException.USER_HAS_BLOCKED:
                ret = R.string.error_user_has_blocked;
                break;
            // password_mismatch
            case ApiException.USERNAME_PASSWORD_MISMATCH:
                ret = R.string.error_username_password_mismatch;
                break;
            // auth
            // need_captcha_error
            case ApiException.NEED_CAPTCHA:
                ret = R.string.error_api_need_captcha;
                break;
            // options
            // permission
            case ApiException.NEED_PERMISSION:
                ret = R.string.error_api_need_permission;
                break;
            case ApiException.MISSING_ARGS:
            // The ApiException and ErrorCode missing-argument codes both give the same message.
            case ErrorCode.MISSING_ARGS:
                ret = R.string.error_api_missing_args;
                break;
            // has_banned_words_error
            case ApiException.HAS_BAN_WORD:
                ret = R.string.error_api_has_banned_words;
                break;
            // input_too_short
            case ApiException.INPUT_TOO_SHORT:
                ret = R.string.error_api_input_too_short;
                break;
            // image_too_large
            case ApiException.IMAGE_TOO_LARGE:
                ret = R.string.error_api_image_too_large;
                break;
            // image_wrong_format
            case ApiException.IMAGE_WRONG_FORMAT:
                ret = R.string.error_api_image_wrong_format;
                break;
            // unknown_image_error
            case ApiException.IMAGE_UNKNOWN:
                ret = R.string.error_api_image_unknown;
                break;
            // api target_not_found
            case ApiException.TARGET_NOT_FOUND:
                ret = R.string.error_api_target_not_found;
                break;
            // api access_rate_limit_error
            case ErrorCode.API_RATE_LIMIT_EXCEEDED:
                ret = R.string.error_api_rate_limit_exceeded_user;
                break;
            case ApiException.RATE_LIMIT_EXCEEDED2:
                ret = R.string.error_api_rate_limit_exceeded_ip;
                break;
            // api fatal error
            case ErrorCode.API_FATAL_ERROR:
            // ErrorCode.API_FATAL_ERROR (998) and UNKNOWN_V2_ERROR are shown as a generic server
            // error, the same as a 5xx status.
            case ApiException.UNKNOWN_V2_ERROR:
                ret = R.string.error_server_error;
                break;
            case ApiException.URI_NOT_FOUND:
                ret = R.string.error_api_uri_not_found;
                break;
            // unknown
            case ApiException.UNKNOWN:
                ret = R.string.error_unknown;
                break;
            // result not found;
            case ErrorCode.POST_NOT_FOUND:
                ret = R.string.error_post_not_found;
                break;
            case ErrorCode.DATE_NOT_FOUND:
                ret = R.string.error_date_not_found;
                break;
            case ErrorCode.POST_ALREADY_LIKED:
                ret = R.string.error_post_already_liked;
                break;
            case ErrorCode.POST_NOT_LIKED_YET:
                ret = R.string.error_post_not_liked_yet;
                break;
            case ErrorCode.VERSION_NOT_FOUND:
                ret = R.string.error_version_not_found;
                break;
            case ErrorCode.AUTH_NEED_LOGIN_OR_DEVICE:
                ret = R.string.error_auth_need_login_or_device;
                break;
            case ErrorCode.AUTH_NEED_LOGIN:
                ret = R.string.error_auth_need_login;
                break;
            // device
            case ErrorCode.DEVICE_INVALID_PARAMS:
                ret = R.string.error_device_invalid_params;
                break;
            case ErrorCode.DEVICE_REGISTER_FAILED:
                ret = R.string.error_device_register_failed;
                break;
            case ErrorCode.DEVICE_ALREADY_REGISTERED:
                ret = R.string.error_device_already_registered;
                break;
            case ErrorCode.DEVICE_NOT_REGISTERED:
                ret = R.string.error_device_not_registered;
                break;
            // comment
            case ErrorCode.COMMENT_NOT_FOUND:
                ret = R.string.error_comment_not_found;
                break;
            // These labels break without assigning, so ret keeps the -1 from handleHttpException
            // and getErrorMessageId turns it into error_unknown.
            case ErrorCode.COMMENT_VOTED_ALREADY:
            case ErrorCode.COMMENT_NOT_VOTED_YET:
                break;
            case ErrorCode.COMMENT_TOO_LONG:
                ret = R.string.error_comment_content_too_long;
                break;
            case ErrorCode.COMMENT_CAN_ONLY_DELETE_SELF:
                ret = R.string.error_comment_can_only_delete_self;
                break;
            case ErrorCode.COMMENT_EMPTY_NOT_ALLOWED:
                ret = R.string.error_comment_content_empty_not_allowed;
                break;
            case ErrorCode.COMMENT_SEND_FAILED:
                ret = R.string.error_comment_post_failed;
                break;
            case ErrorCode.COMMENT_TOO_OFTEN:
                ret = R.string.error_comment_too_often;
                break;
            case ErrorCode.COMMENT_INCLUDE_BAN_WORDS:
                ret = R.string.error_comment_include_ban_words;
                break;
            // share
            case ErrorCode.SHARE_HTTPS_ONLY:
            case ErrorCode.SHARE_INVALID_PLATFORM:
                break;
            case ErrorCode.COLUMN_NOT_FOUND:
            case ErrorCode.CSS_VER_NOT_FOUND:
                break;
            // author
            case ErrorCode.AUTHOR_NOT_FOLLOWED:
                // AUTHOR_NOT_FOLLOWED reuses the user-not-followed message.
                ret = R.string.error_user_not_followed;
                break;
            case ErrorCode.AUTHOR_ALREADY_FOLLOWED:
                ret = R.string.error_author_already_followed;
                break;
            case ErrorCode.AUTHOR_NOT_FOUND:
                ret = R.string.error_author_not_found;
                break;
            // user
            case ErrorCode.USER_CAN_NOT_ON_SELF:
                ret = R.string.error_user_can_not_op_self;
                break;
            case ErrorCode.USER_NOT_FOLLOWED:
                ret = R.string.error_user_not_followed;
                break;
            case ErrorCode.USER_CAN_NOT_FOLLOW_SELF:
                ret = R.string.error_user_can_not_follow_self;
                break;
            case ErrorCode.USER_ALREADY_FOLLOWED:
                ret = R.string.error_user_already_followed;
                break;
            case ErrorCode.USER_IN_TARGET_BLACKLIST:
                ret = R.string.error_user_in_target_blacklist;
                break;
            case ErrorCode.USER_TOO_MANY_FOLLOWINGS:
                ret = R.string.error_user_too_many_followings;
                break;
            case ErrorCode.USER_NOT_FOUND:
                ret = R.string.error_user_not_found;
                break;
            // search
            case ErrorCode.SEARCH_INCLUDE_BAN_WORDS:
            case ErrorCode.REPORT_INVALID_REASON:
                break;
            // Any code not listed, including 0, gets the generic message directly.
            default:
                ret = R.string.error_unknown;
        }
        return ret;
    }

    /**
     * Shows a toast only for a positive id and returns the id either way, so the caller can reuse
     * it.
     */
    public static int handleException(final Context context,
                                      final Throwable throwable) {

        int id = getErrorMessageId(context, throwable);
        if (id > 0) {
            AndroidUtils.showToast(context, id);
        }
        return id;
    }

    /**
     * Token errors remove the active account inside this call, so calling it only to obtain a
     * message still removes the account.
     */
    public static int getErrorMessageId(final Context context,
                                        final Throwable throwable) {
        int id = 0;
        if (throwable instanceof ApiException ) {
            ApiException exception = (ApiException) throwable;
            id = handleApiException(context, exception);
        } else {
            id = unpackThrowable(context, throwable);
        }
        // Catches the -1 that break-only cases leave behind, e.g. COMMENT_VOTED_ALREADY:
        // handleHttpException returns -1, the switch breaks, and the result becomes error_unknown.
        if (id <= 0) {
            id = R.string.error_unknown;
        }
        return id;
    }

    private static Exception convertApiException(final ApiException apiException) {
        if (apiException == null) {
            return null;
        }
        // server error
        if (apiException.status >= 500) {
            return new ServerException(apiException);
        }
        // invalid token
        if (apiException.status == 401) {
            return new TokenException(apiException);
        }

        switch (apiException.code) {
            // api invalid_authorization_error
            case ApiException.ACCESS_TOKEN_IS_MISSING:
            case ApiException.INVALID_ACCESS_TOKEN:
            case ApiException.ACCESS_TOKEN_HAS_EXPIRED:
            case ApiException.ACCESS_TOKEN_HAS_EXPIRED_SINCE_PASSWORD_CHANGED:
            case ApiException.ACCESS_TOKEN_HAS_NOT_EXPIRED:
            case ApiException.NEED_PERMISSION:
                return new TokenException(apiException);
            default:
                break;
        }
        return apiException;
    }

    /**
     * Values are compared with ApiException.code in handleApiException. Related codes share a
     * numeric block, e.g. 18000 to 18008 for comments and 13000 to 13006 for users, with
     * USER_NAME_CHANGE_PER_MONTH at 10014 outside its block.
     */
    @SuppressWarnings({"PointlessBooleanExpression", "UnusedDeclaration"})
    public static final class ErrorCode {

        private ErrorCode() {
        }

        public static final int OK = 0;
        public static final int SERVER_ERROR = 10;
        // api access limit
        public static final int API_RATE_LIMIT_EXCEEDED = 111;
        public static final int API_FATAL_ERROR = 998;
        public static final int MISSING_ARGS = 15000;

        public static final int POST_NOT_FOUND = 10000;
        public static final int DATE_NOT_FOUND = 10001;
        public static final int POST_ALREADY_LIKED = 10002;
        public static final int POST_NOT_LIKED_YET = 10003;

        public static final int USER_NOT_FOUND = 13000;
        public static final int USER_TOO_MANY_FOLLOWINGS = 13001;
        public static final int USER_IN_TARGET_BLACKLIST = 13002;
        public static final int USER_ALREADY_FOLLOWED = 13003;
        public static final int USER_CAN_NOT_FOLLOW_SELF = 13004;
        public static final int USER_NOT_FOLLOWED = 13005;
        public static final int USER_CAN_NOT_ON_SELF = 13006;
        public static final int USER_NAME_CHANGE_PER_MONTH = 10014;

        public static final int COMMENT_NOT_FOUND = 18000;
        public static final int COMMENT_CAN_ONLY_DELETE_SELF = 18001;
        public static final int COMMENT_EMPTY_NOT_ALLOWED = 18002;
        public static final int COMMENT_SEND_FAILED = 18003;
        public static final int COMMENT_TOO_LONG = 18004;
        public static final int COMMENT_INCLUDE_BAN_WORDS = 18005;
        public static final int COMMENT_TOO_OFTEN = 18006;
        public static final int COMMENT_VOTED_ALREADY = 18007;
        public static final int COMMENT_NOT_VOTED_YET = 18008;

        public static final int SEARCH_INCLUDE_BAN_WORDS = 24000;
        public static final int REPORT_INVALID_REASON = 23000;

        public static final int SHARE_HTTPS_ONLY = 19001;
        public static final int SHARE_INVALID_PLATFORM = 19002;

        public static final int COLUMN_NOT_FOUND = 20001;
        public static final int CSS_VER_NOT_FOUND = 22000;

        public static final int AUTH_NEED_LOGIN = 14000;
        public static final int AUTH_NEED_LOGIN_OR_DEVICE = 14001;

        public static final int DEVICE_INVALID_PARAMS = 11000;
        public static final int DEVICE_REGISTER_FAILED = 11001;
        public static final int DEVICE_ALREADY_REGISTERED = 11002;
        public static final int DEVICE_NOT_REGISTERED = 11003;

        public static final int VERSION_NOT_FOUND = 16000;

        public static final int AUTHOR_NOT_FOLLOWED = 25002;
        public static final int AUTHOR_ALREADY_FOLLOWED = 25001;
        public static final int AUTHOR_NOT_FOUND = 25000;

    }
}
