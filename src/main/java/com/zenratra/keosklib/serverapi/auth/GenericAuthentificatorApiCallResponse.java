package com.zenratra.keosklib.serverapi.auth;

import java.util.Map;

/**
 * The server's answer to an authentication call, read by Gson: an error or message, the dates
 * and links of an expiration warning or of an expired app token, and the app settings.
 */
public class GenericAuthentificatorApiCallResponse {

    /**
     * Gson matches JSON keys to these field names, so the snake_case names must stay as they are;
     * absent keys leave null.
     */
    private String error;
    private String message;
    /** Date ("yyyy-MM-dd") from which the app token expires; set only when it soon will. */
    private String warning_date;
    private String warning_link;
    /** Date ("yyyy-MM-dd") on which the app token expired. */
    private String expire_date;
    private String expired_link;
    /** The app settings that the server hands to AppConfig. */
    private Map<String, Object> appSettings;
    /** Sent under the key "3dz_google_analytics_id", renamed before parsing. */
    private String threedz_google_analytics_id;

    /**
     * Gson builds instances through this constructor.
     */
    public GenericAuthentificatorApiCallResponse() {
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getWarning_date() {
        return warning_date;
    }

    public String getWarning_link() {
        return warning_link;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public String getExpired_link() {
        return expired_link;
    }

    public Map<String, Object> getAppSettings() {
        return appSettings;
    }
}
