// Stand-in for the analytics SDK that the app hands to ConversionRequest.init, which can't be
// had here. init keeps the context and result, makes a device id and a session id, and calls the
// listener's id callbacks (device id, then an OAID it makes); trackEvent keeps and logs each event.
package analytics.standin;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import conversion.api.ConversionListener;
import conversion.api.ConversionResult;
import conversion.api.ConversionService;
import conversion.api.IdListener;
import conversion.api.ServiceConfig;
import conversion.api.ServiceRequest;

public class AnalyticsStandIn implements ConversionService {
    private static final String TAG = "AnalyticsStandIn";

    public Context context;
    public ConversionResult result;
    public ConversionListener listener;
    public ServiceConfig config;
    public ServiceRequest request;
    public boolean enabled = true;
    public String deviceId = "";
    public String sessionId = "";
    public String oaid = "";
    /** Each tracked event as {"event": name, "params": json}. */
    public final List<JSONObject> events = new ArrayList<>();

    @Override
    public ConversionResult getResult() {
        return result;
    }

    @Override
    public void setListener(ConversionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setConfig(ServiceConfig config) {
        this.config = config;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void init(Context context, ConversionResult conversionResult) {
        this.context = context.getApplicationContext();
        this.result = conversionResult;
        deviceId = UUID.randomUUID().toString().replace("-", "");
        sessionId = UUID.randomUUID().toString();
        if (listener instanceof IdListener) {
            IdListener idListener = (IdListener) listener;
            idListener.onDeviceIdLoaded(deviceId, "", "");
            oaid = UUID.randomUUID().toString();
            idListener.onOaidLoaded(new IdListener.OaidInfo(oaid));
        }
    }

    @Override
    public void trackEvent(String eventCode, JSONObject jsonObject) {
        try {
            JSONObject event = new JSONObject().put("event", eventCode).put("params", jsonObject);
            synchronized (events) {
                events.add(event);
            }
            Log.d(TAG, "trackEvent: " + event);
        } catch (JSONException e) {
            Log.e(TAG, "trackEvent: ", e);
        }
    }

    @Override
    public void trackEventWithRetry(String eventCode, JSONObject jsonObject, int ratio) {
        trackEvent(eventCode, jsonObject);
    }

    @Override
    public void flush() {
        Log.d(TAG, "flush: " + events.size() + " events kept");
    }

    @Override
    public String getAppId() {
        return context == null ? "" : context.getPackageName();
    }

    @Override
    public String getAppName() {
        return context == null ? "" : context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public ServiceConfig getConfig() {
        return config;
    }

    @Override
    public String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    @Override
    public String getToken() {
        return "";
    }

    @Override
    public void setRequest(ServiceRequest serviceRequest) {
        this.request = serviceRequest;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }
}
