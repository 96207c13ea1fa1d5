package com.zenratra.keosklib.serverapi;

import android.content.Context;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Abstract call for generic API calls.
 *
 * @param <ResponseObject> Data type of the response object that is send to the {@link GenericApiCallListener}.
 */
public abstract class AbstractGenericAPICall<ResponseObject> extends AsyncTaskThreadPool<Void, Void, String> {

    private static final String LOG_TAG = AbstractGenericAPICall.class.getSimpleName();

    /**
     * Passed instead of an HTTP status when no response was received, as on cancellation.
     */
    public static final int NO_STATUS_CODE = -1;

    /**
     * How often a connection that failed with a ProtocolException is opened again before the call
     * fails.
     */
    private static final int MAX_PROTOCOL_RETRIES = 3;

    /**
     * Holds the last HTTP status received. Subclasses read it, and it is passed to
     * onResponseReceived.
     */
    protected int mStatusCode;
    private final Context mContext;

    private String mUrlString;
    /**
     * Shared by all three body encodings. Subclasses fill it through getPutParameters() before the
     * task runs. For JSON it must hold the body under the key "JSON".
     */
    private final HashMap<String, String> mPutParameters;

    /**
     * Chooses how the parameters are sent, and the method when they are present, for both the
     * first connection and every retry.
     */
    private PutParamDataType mPutParamDataType = PutParamDataType.XWwwFormUrlencoded;
    /**
     * Used only when there are no parameters to send. When there are, the method is forced to PUT
     * or POST according to the data type.
     */
    private String mRequestMethod = "GET";

    private GenericApiCallListener<ResponseObject> mGenericListener;

    public AbstractGenericAPICall(final Context context) {
        super();
        mContext = context;
        mPutParameters = new HashMap<>();
    }

    protected Context getContext() {
        return mContext;
    }

    public String getUrlString() {
        return mUrlString;
    }

    public void setUrlString(final String urlString) {
        mUrlString = urlString;
    }

    public void setPutParamDataType(final PutParamDataType putParamDataType) {
        mPutParamDataType = putParamDataType;
    }

    public void setRequestMethod(final String requestMethod) {
        mRequestMethod = requestMethod;
    }

    protected HashMap<String, String> getPutParameters() {
        return mPutParameters;
    }

    /**
     * Sets the listener for this object.
     *
     * @param listener Listener for this object. If <code>null</code> the listener will be removed.
     */
    public void setListener(final GenericApiCallListener<ResponseObject> listener) {
        mGenericListener = listener;
    }

    /**
     * Returns the listener of this object.
     *
     * @return Listener of this objext if there is one, otherwise <code>null</code>.
     */
    public GenericApiCallListener<ResponseObject> getGenericListener() {
        return mGenericListener;
    }

    @Override
    protected String doInBackground(Void... params) {

        // Runs on a background thread. Returns null when cancelled, "" when the subclass refuses
        // or the request fails, and otherwise the response body.
        Log.i(LOG_TAG, "starting api call for: " + mUrlString);

        // get data/status code or not
        if (shouldDownloadData()) {
            URL url;
            HttpsURLConnection urlConnection = null;
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            StringBuffer stringBuffer;
            String line;
            boolean downloadSuccessful = false;
            int protocolRetries = 0;
            String response = "";

            try {
                url = new URL(mUrlString);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(true);

                // The data type decides both the body and the method. With no parameters, every
                // branch falls back to mRequestMethod, which defaults to GET.
                switch (mPutParamDataType) {
                    case XWwwFormUrlencoded:
                        addPutParams(urlConnection);
                        break;
                    case JSON:
                        addJsonPutParams(urlConnection);
                        break;
                    case POST:
                        addPostParams(urlConnection);
                        break;
                }

                // Checked after the request body has been written and before the blocking
                // getResponseCode(), so a task cancelled during setup never waits on the response.
                if (isCancelled()) {
                    Log.i(LOG_TAG, "api call cancelled for: " + mUrlString);
                    urlConnection.disconnect();
                    return null;
                }

                // Only a ProtocolException leads back here, at most MAX_PROTOCOL_RETRIES times and
                // not once the task is cancelled; each retry opens a fresh connection and resends
                // the body. Any other IOException, or the last ProtocolException, leaves the loop
                // through the outer catch, and the response stays "".
                while (!downloadSuccessful) {

                    try {
                        mStatusCode = urlConnection.getResponseCode();
                        downloadSuccessful = true;
                    } catch (final ProtocolException ex) {
                        ex.printStackTrace();
                        Log.i(LOG_TAG, "api call protocol failed for:" + mUrlString + "; error: " + ex.getLocalizedMessage());
                        if (isCancelled() || ++protocolRetries > MAX_PROTOCOL_RETRIES) {
                            throw ex;
                        }

                        // getResponseCode() can throw a ProtocolException; reconnect and retry.
                        urlConnection.disconnect();
                        // A connection whose getResponseCode() has thrown cannot be reused, so a
                        // new one is opened. The method, headers and body must be applied to it
                        // again, in the same way as for the first connection.
                        urlConnection = (HttpsURLConnection) url.openConnection();
                        downloadSuccessful = false;

                        urlConnection.setInstanceFollowRedirects(true);

                        switch (mPutParamDataType) {
                            case XWwwFormUrlencoded:
                                addPutParams(urlConnection);
                                break;
                            case JSON:
                                addJsonPutParams(urlConnection);
                                break;
                            case POST:
                                addPostParams(urlConnection);
                                break;
                        }

                        try {
                            // Waits 100 ms between attempts, so a failure that keeps repeating
                            // does not turn into a tight busy loop.
                            Thread.sleep(100);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Log.i(LOG_TAG, "api call response code received for: " + mUrlString + "; response code: " + mStatusCode);
                // Any code of 400 or above is read from the error stream, because getInputStream()
                // throws for such codes. Subclasses therefore get the error body as the result and
                // have to tell success from failure by the status code. An error without a body
                // has no error stream and gives "".
                if (mStatusCode < 400) {
                    is = urlConnection.getInputStream();
                } else {
                    is = urlConnection.getErrorStream();
                    if (is == null) {
                        is = new ByteArrayInputStream(new byte[0]);
                    }
                }
                stringBuffer = new StringBuffer();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);

                while ((line = br.readLine()) != null) {

                    // Cancellation is checked once per line. A cancelled task therefore stops
                    // reading the body early and returns null instead of a partial response.
                    if (isCancelled()) {
                        Log.i(LOG_TAG, "api call cancelled for: " + mUrlString);
                        is.close();
                        isr.close();
                        br.close();
                        return null;
                    }

                    // Every line ends in "\n", including the last one, so a one-line body "ok" is
                    // returned as "ok\n".
                    stringBuffer.append(line + "\n");
                }

                response = stringBuffer.toString();
                Log.i(LOG_TAG, "api call response received for: " + mUrlString + "; response: " + response);

                if (isCancelled()) {
                    Log.i(LOG_TAG, "api call cancelled for: " + mUrlString);
                    is.close();
                    isr.close();
                    br.close();
                    return null;
                }

            } catch (final IOException ex) {
                ex.printStackTrace();
                Log.i(LOG_TAG, "api call failed for:" + mUrlString + "; error: " + ex.getLocalizedMessage());
            } finally {

                // Cleanup runs on every path, including the early cancelled returns that have
                // already closed the streams. A second close is tolerated, and any close failure
                // is only logged.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (final IOException ex) {
                        ex.printStackTrace();
                        Log.i(LOG_TAG, "api call failed for :" + mUrlString + "; error: " + ex.getLocalizedMessage());
                    }
                }
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (final IOException ex) {
                        ex.printStackTrace();
                        Log.i(LOG_TAG, "api call failed for :" + mUrlString + "; error: " + ex.getLocalizedMessage());
                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (final IOException ex) {
                        ex.printStackTrace();
                        Log.i(LOG_TAG, "api call failed for :" + mUrlString + "; error: " + ex.getLocalizedMessage());
                    }
                }
            }
            Log.i(LOG_TAG, "api call finished for :" + mUrlString);
            // Returns "" when the call failed with an IOException, because the response was
            // initialised to "" and is never assigned on that path. mStatusCode then holds
            // whatever value it had before, possibly 0.
            return response;
        } else {
            Log.i(LOG_TAG, "api call denied by subclass for: " + mUrlString);
            // Returns "" without touching the network, so mStatusCode keeps its previous value, 0
            // for a new instance.
            return "";
        }
    }

    /**
     * Called when an API call returns.
     *
     * @param result Response as string.
     * @param statusCode Status code of the HTTP reqest.
     */
    protected abstract void onResponseReceived(final String result, final int statusCode);

    @Override
    protected void onPostExecute(final String result) {
        // Runs on the UI thread after doInBackground. mStatusCode is passed as it stood when the
        // background work ended.
        onResponseReceived(result, mStatusCode);
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // A cancelled call never reaches onResponseReceived. The listener is told through
        // onCallAborted with isCancelled true and NO_STATUS_CODE instead.
        if (mGenericListener != null) {
            mGenericListener.onCallAborted(mUrlString, true, NO_STATUS_CODE, null);
        }
        super.onCancelled();
    }

    private void addPutParams(final HttpsURLConnection urlConnection) {
        OutputStream os = null;
        try {
            // Keys and values are URL-encoded (UTF-8) and joined. For example, {a=1, b=2} becomes
            // "a=1&b=2" or "b=2&a=1", because HashMap iteration order is not defined. The counter
            // avoids a trailing "&".
            if (mPutParameters.size() > 0) {
                Log.i(LOG_TAG, "put params:");
                final int numberOfParameters = mPutParameters.size();
                final StringBuffer stringBuffer = new StringBuffer();
                int parameterCounter = 0;
                for (Map.Entry<String, String> entry : mPutParameters.entrySet()) {
                    ++parameterCounter;
                    stringBuffer.append(String.format(Locale.US, "%s=%s", URLEncoder.encode(entry.getKey(), "UTF-8"), URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")));
                    if (parameterCounter < numberOfParameters) {
                        stringBuffer.append("&");
                    }
                    Log.i(LOG_TAG, String.format(Locale.US, "    %s = %s", entry.getKey(), entry.getValue()));
                }
                // The method and Content-Type must be set before getOutputStream() opens the
                // connection, because they cannot be changed once it is connected.
                urlConnection.setRequestMethod("PUT");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                os = urlConnection.getOutputStream();
                os.write(stringBuffer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                urlConnection.setRequestMethod(mRequestMethod);
            }
        } catch (final ProtocolException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addPostParams(final HttpsURLConnection urlConnection) {
        OutputStream os = null;
        try {
            if (mPutParameters.size() > 0) {
                Log.i(LOG_TAG, "post params:");
                final int numberOfParameters = mPutParameters.size();
                final StringBuffer stringBuffer = new StringBuffer();
                int parameterCounter = 0;
                for (Map.Entry<String, String> entry : mPutParameters.entrySet()) {
                    ++parameterCounter;
                    stringBuffer.append(String.format(Locale.US, "%s=%s", URLEncoder.encode(entry.getKey(), "UTF-8"), URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")));
                    if (parameterCounter < numberOfParameters) {
                        stringBuffer.append("&");
                    }
                    Log.i(LOG_TAG, String.format(Locale.US, "    %s = %s", entry.getKey(), entry.getValue()));
                }
                // Same encoding as the PUT path, except that the method is POST.
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                os = urlConnection.getOutputStream();
                os.write(stringBuffer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                urlConnection.setRequestMethod(mRequestMethod);
            }
        } catch (final ProtocolException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addJsonPutParams(final HttpsURLConnection urlConnection) {
        OutputStream os = null;
        try {
            if (mPutParameters.size() > 0) {
                Log.i(LOG_TAG, "put params:");
                // The JSON body is always sent with PUT, whatever mRequestMethod is set to.
                urlConnection.setRequestMethod("PUT");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                os = urlConnection.getOutputStream();
                // Sends only the value stored under the key "JSON", the enum name. If that key is
                // absent while other parameters are present, get() returns null, and the
                // NullPointerException is not caught here.
                os.write(mPutParameters.get(mPutParamDataType.toString()).getBytes(StandardCharsets.UTF_8));
            } else {
                urlConnection.setRequestMethod(mRequestMethod);
            }
        } catch (final ProtocolException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Return whether the subclass allows the call to execute or not. This can be used
     * e.g. to check if previous dependent calls have already been executed or not.
     *
     * @return <code>true</code> if the call should be executed, <code>false</code> if the
     * call should be aborted.
     */
    protected abstract boolean shouldDownloadData();

    /**
     * Specifies how the PUT parameters will be send.
     */
    public static enum PutParamDataType {
        /**
         * All parameters will be send as
         * <code>
         * application/x-www-form-urlencoded
         * </code>
         */
        XWwwFormUrlencoded, /**
         * The parameter stored under the key "JSON" will be send as
         * <code>
         * application/json
         * </code>
         */
        JSON,
        /**
         * All parameters will be send as POST parameters
         */
        POST
    }

    /**
     * Interface for receiving the information when a generic API call has finished
     * or has been aborted.
     */
    public static interface GenericApiCallListener<ResponseObject> {

        /**
         * Called when the call has successfully finished.
         *
         * @param urlString  URL string of the finished call.
         * @param response   Response object received from the API call.
         * @param statusCode Status code of this call to check if the call was successful or not.
         */
        void onCallFinished(final String urlString, final ResponseObject response, final int statusCode);

        /**
         * Called when the call was aborted and has to be called again
         *
         * @param urlString URL string of the failed call.
         */
        void onCallNeedsToBeSentAgain(final String urlString);

        /**
         * Called when the call was aborted due to cancellation or due to a severe error.
         *
         * @param urlString    URL string of the aborted call.
         * @param isCancelled  <code>true</code> if the call was aborted due to cancellation,
         *                     <code>false</code> if it was aborted due to error.
         * @param errorCode    Error code of the failed call.
         *                     In cases where the status code is irrelevant,
         *                     {@link AbstractGenericAPICall#NO_STATUS_CODE} is passed.
         * @param errorMessage Error message of this call if there is any (might be null).
         */
        void onCallAborted(final String urlString, final boolean isCancelled, final int errorCode, final String errorMessage);

    }
}
