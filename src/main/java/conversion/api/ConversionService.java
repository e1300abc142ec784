/*
 * Declares the contract of a conversion-tracking service. Callers initialize it with a context and
 * a prior result, configure it with a listener, settings and a request, report user events as JSON
 * payloads, and read back identifiers such as the app, session, device and token.
 */
package conversion.api;

import android.content.Context;

import org.json.JSONObject;

public interface ConversionService {
    ConversionResult getResult();

    void setListener(ConversionListener listener);

    void setConfig(ServiceConfig config);

    void setEnabled(boolean enabled);

    void init(Context context, ConversionResult conversionResult);

    /**
     * 用户行为埋点上报
     */
    void trackEvent(String eventCode, JSONObject jsonObject);

    void trackEventWithRetry(String eventCode, JSONObject jsonObject, int ratio);

    void flush();

    String getAppId();

    String getAppName();

    String getSessionId();

    ServiceConfig getConfig();

    String getUserAgent();

    String getToken();

    void setRequest(ServiceRequest serviceRequest);

    String getDeviceId();


}
