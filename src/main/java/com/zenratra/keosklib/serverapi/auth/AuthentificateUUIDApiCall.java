/*
 * Builds the POST request that registers a device with the server's app auth endpoint and turns
 * the JSON reply into a UUIDResponse for listeners. Both constructors fill the same form fields,
 * and the second also attaches caller-supplied metadata. When a reply arrives, onResponseReceived
 * parses it, calls the matching method of the specific listener for known status codes, and then
 * calls the generic listener. A listener set through setAuthentificateUUIDApiCallListener must
 * therefore be in place before the call runs.
 */
package com.zenratra.keosklib.serverapi.auth;

import android.util.Base64;

import com.google.gson.Gson;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AuthentificateUUIDApiCall extends AbstractGenericAPICall<AuthentificateUUIDApiCall.UUIDResponse> {
    public AuthentificateUUIDApiCall(String appToken, String udid, String resolution, String language, String client_os, String app_version) {
        super(null);
        // The URL is built once, at construction, from the current server base. A later change of
        // the base does not affect an instance that already exists.
        setUrlString(Util.getServerUrlBase() + "/clientapi/v2/auth/app");

        setPutParamDataType(AbstractGenericAPICall.PutParamDataType.POST);

        getPutParameters().put("app_token", appToken);
        getPutParameters().put("device_type", "iPad");
        getPutParameters().put("resolution", resolution);
        getPutParameters().put("language", language);
        getPutParameters().put("client_os", client_os);
        getPutParameters().put("udid", udid);
        getPutParameters().put("app_version", app_version);

    }

    public AuthentificateUUIDApiCall(String appToken, String udid, String resolution, String language, String client_os, String app_version, Map<String,Object> appMetadata) {
        super(null);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v2/auth/app");

        setPutParamDataType(AbstractGenericAPICall.PutParamDataType.POST);

        getPutParameters().put("app_token", appToken);
        getPutParameters().put("device_type", "iPad");
        getPutParameters().put("resolution", resolution);
        getPutParameters().put("language", language);
        getPutParameters().put("client_os", client_os);
        getPutParameters().put("udid", udid);
        getPutParameters().put("app_version", app_version);


        // The metadata map is turned into JSON, encoded as UTF-8 bytes and then Base64-encoded, so
        // it can travel as one form field. Base64.DEFAULT wraps long output with line breaks.
        String metadataJson = new Gson().toJson(appMetadata);
        String metadataJsonEncoded = Base64.encodeToString(metadataJson.getBytes(StandardCharsets.UTF_8),Base64.DEFAULT);
        getPutParameters().put("app_metadata", metadataJsonEncoded);


    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }

    @Override
    protected void onResponseReceived(String resultJson, int responseStatusCode) {
        // The key is renamed before parsing because a Java field name cannot start with a digit,
        // so Gson could not map the original key.
        resultJson = resultJson.replace("3dz_google_analytics_id", "threedz_google_analytics_id");

        Gson gson = new Gson();
        // Gson returns null for an empty body, which leads to the abort branch below. Malformed
        // JSON throws instead, and that exception is not caught here.
        UUIDResponse response = gson.fromJson(resultJson, UUIDResponse.class);
        if (response != null) {
            if(mAuthentificateUUIDApiCallListener != null) {
                // Only these five codes reach the specific listener. Any other code, such as 401,
                // is reported only through the generic listener.
                switch (responseStatusCode) {
                    case 200: // success
                        // A warning_date that is null or empty counts as no warning, so the plain
                        // onSuccess path is taken.
                        if (response.getWarning_date() != null && !"".equals(response.getWarning_date())) {
                            mAuthentificateUUIDApiCallListener.onSuccessWithExpirationWarning(getUrlString(), response, responseStatusCode);
                        } else {
                            mAuthentificateUUIDApiCallListener.onSuccess(getUrlString(), response, responseStatusCode);
                        }
                        break;
                    case 403: // AppToken invalid
                        mAuthentificateUUIDApiCallListener.onAppTokenInvalid(getUrlString(), response, responseStatusCode);
                        break;
                    case 400: // not validated
                        mAuthentificateUUIDApiCallListener.onNotValidated(getUrlString(), response, responseStatusCode);
                        break;
                    case 410: // AppToken expired
                        mAuthentificateUUIDApiCallListener.onAppTokenExpired(getUrlString(), response, responseStatusCode);
                        break;
                    case 500: // error
                        mAuthentificateUUIDApiCallListener.onError(getUrlString(), response, responseStatusCode);
                        break;
                }
            }
            // The generic listener runs after the specific one for every parsed response,
            // including error codes.
            if (getGenericListener() != null)
                getGenericListener().onCallFinished(getUrlString(), response, responseStatusCode);
        } else {
            // Passing false reports that the failure did not come from an unreachable system
            // service.
            if(getGenericListener() != null)
                getGenericListener().onCallAborted(getUrlString(), false, responseStatusCode, "Failed to parse response");
        }
    }

    private AuthentificateUUIDApiCallListener mAuthentificateUUIDApiCallListener;

    public void setAuthentificateUUIDApiCallListener(AuthentificateUUIDApiCallListener listener) {
        mAuthentificateUUIDApiCallListener = listener;
    }


    /**
     * Gson fills key from the reply's "key" property and needs the no-argument constructor to do
     * so. Authentificator uses key as the app ID.
     */
    public static class UUIDResponse extends GenericAuthentificatorApiCallResponse {
        private String key;

        public UUIDResponse() {
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Declares no methods of its own. The status-specific callbacks used above come from the
     * generic authentication listener.
     */
    public static interface AuthentificateUUIDApiCallListener extends GenericAuthentificatorListener<UUIDResponse> {
    }
}
