/*
 * Builds a POST with the push registration id, app id and device UUID as parameters and sends it
 * to the push token endpoint. It only logs the status code of the answer.
 */
package com.zenratra.keosklib.serverapi.messaging;

import android.content.Context;

import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

/**
 * Sends the push registration id of this device, with the app id and the device UUID, to the
 * server's push token endpoint.
 */
public class SendRegistrationIdApiCall extends AbstractGenericAPICall<String> {

    private static final String LOG_TAG = SendRegistrationIdApiCall.class.getSimpleName();

    public SendRegistrationIdApiCall(Context context, String registrationId, String appId, String udid) {
        super(context);
        setUrlString(Util.getServerUrlBase() + "/clientapi/v2/push/token");

        setPutParamDataType(AbstractGenericAPICall.PutParamDataType.POST);

        getPutParameters().put("token", registrationId);
        getPutParameters().put("app_id", appId);
        getPutParameters().put("udid", udid);
    }

    @Override
    protected boolean shouldDownloadData() {
        // Returning true tells the base call to fetch the answer, so onResponseReceived runs with
        // a status code.
        return true;
    }

    @Override
    protected void onResponseReceived(String result, int statusCode) {
        // The body is not parsed. The status code is logged, and a failed send leaves no other
        // trace.
        Log.i(LOG_TAG, "Registration id sent, status code: " + statusCode);
    }
}
