/*
 * Listens once for a sticky broadcast that carries a click id. register creates a receiver and
 * stores it in a field that is shared under the manager's lock. When an intent with a non-empty
 * "data" extra arrives, the receiver parses the click id from that JSON, passes it to
 * DeviceInfoHelper.handleClickId through the configured request's handler, and then unregisters
 * itself.
 */
package conversion.sticky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.convert.sdk.core.ClickIdInfo;
import conversion.core.ConversionConfig;
import conversion.core.ConversionRequest;
import tracking.device.info.util.DeviceInfoHelper;

public class StickyReceiverManager {
    // The sticky broadcast that carries the click id in its "data" extra
    public static final String ACTION_CLICK_ID = "conversion.sticky.action.CLICK_ID";

    public final Context appContext;
    public StickyReceiver receiver;

    public final ConversionConfig config;

    public StickyReceiverManager(Context context, ConversionConfig config) {
        // The application context keeps the registration tied to the process rather than to a
        // short-lived component that might be passed in.
        this.appContext = context.getApplicationContext();
        this.config = config;
    }

    /**
     * The receiver field is set before registering, as a sticky broadcast may be delivered
     * during registerReceiver itself.
     */
    public synchronized void register() {
        receiver = new StickyReceiver();
        IntentFilter filter = new IntentFilter(ACTION_CLICK_ID);
        // From API 33 the export flag can be given, and RECEIVER_EXPORTED lets broadcasts sent by
        // other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    public class StickyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            Log.d("Convert:StickyBroadcast", "onReceive: " + data);
            // A missing or empty extra returns before the unregister step, so the receiver stays
            // registered and waits for a later broadcast.
            if (TextUtils.isEmpty(data)) return;

            ConversionConfig.ConversionSource source = ConversionConfig.ConversionSource.StickyBroadcast;
            // The config must be a RequestConfig instance, or this cast throws ClassCastException.
            ConversionRequest.RequestConfig requestConfig = (ConversionRequest.RequestConfig) config;
            switch (source) {
                case StickyBroadcast:
                    // The broadcast payload is a JSON object carrying the click id
                    try {
                        // getString throws JSONException when "click_id" is absent; that case is
                        // only logged, and the receiver is still unregistered below.
                        String clickId = new JSONObject(data).getString("click_id");
                        DeviceInfoHelper.handleClickId(requestConfig.request.handler, new ClickIdInfo(clickId, null, null, source));
                    } catch (JSONException e) {
                        Log.e("BDConvert", "onReceive: ", e);
                    }
                    break;
                default:
                    break;
            }
            // The lock is shared with register, and the null check keeps a second delivery from
            // unregistering twice, which would throw IllegalArgumentException.
            synchronized (StickyReceiverManager.this) {
                if (receiver != null) {
                    appContext.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        }
    }
}
