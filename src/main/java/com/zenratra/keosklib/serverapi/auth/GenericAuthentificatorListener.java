package com.zenratra.keosklib.serverapi.auth;

/**
 * Told how an authentication call ended, by the answer's status code.
 *
 * @param <R> the parsed answer
 */
public interface GenericAuthentificatorListener<R> {

    /** 200 without an expiration warning. */
    void onSuccess(String url, R response, int statusCode);

    /** 200 with a warning date: the app token expires soon. */
    void onSuccessWithExpirationWarning(String url, R response, int statusCode);

    /** 400: the request was not validated. */
    void onNotValidated(String url, R response, int statusCode);

    /** 403: the app token is not valid. */
    void onAppTokenInvalid(String url, R response, int statusCode);

    /** 410: the app token has expired. */
    void onAppTokenExpired(String url, R response, int statusCode);

    /** 500: the server failed. */
    void onError(String url, R response, int statusCode);
}
