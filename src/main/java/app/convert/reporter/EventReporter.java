/*
 * Builds and posts a single launch_app event as JSON over HTTP. The OAID and device-id callbacks
 * each record when they fired, then call sendEvent once both values seem ready, and ReportTask can
 * also trigger it from a timer. sendEvent moves the work off the main thread. postEvent locks on
 * the class and uses the static posted flag so that only the first call past the null-context
 * check builds a payload. That payload joins the session id, click-id details, device and app
 * identifiers, hardware figures and callback times, and is sent on a separate thread with
 * three-second timeouts.
 */
package app.convert.reporter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ads.convert.broadcast.common.EncryptionTools;
import com.bytedance.applog.convert.IPIDProvider;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import conversion.api.AppLogSdk;
import conversion.api.ConversionListener;
import conversion.api.ConversionService;
import conversion.api.IdListener;
import app.convert.sdk.core.ClickIdInfo;
import conversion.core.ConversionRequest;
import app.convert.sdk.core.device.id.AppUniqueIdInfo;
import tracking.device.info.util.DeviceInfoHelper;

public class EventReporter implements ConversionListener, IdListener {
    public Context context;
    public ConversionService service = null;

    /**
     * Static, so it is shared by every instance; it stays empty until onOaidLoaded stores a value.
     */
    public static String oaid = "";
    /**
     * A value of -1 means the callback has not fired; it is sent as is in the payload.
     */
    public long oaidCallbackTime = -1;
    public long didCallbackTime = -1;
    // Set once the launch event has been posted, so it is sent only once
    public static boolean posted = false;


    public EventReporter(Context context, ConversionService service) {
        this.context = context;
        this.service = service;
    }

    public void sendEvent(Context context, ConversionService api) {
        // When called on the main thread, payload building moves to a new thread; otherwise it
        // runs on the caller's thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postEvent(context, api);
                }
            }).start();
        } else {
            postEvent(context, api);
        }
    }


    public final void postEvent(Context context, ConversionService api) {
        // The lock is on the class object because posted is static, so racing threads or separate
        // instances still produce at most one post.
        synchronized (EventReporter.class) {
            Log.d("Convert:EventReporterV2", "try post event");

            if (posted) {
                return;
            }

            // The header's device_id field is filled from getAppName(), not from getDeviceId().
            String deviceId = api != null ? api.getAppName() : "";
            if (context == null) {
                Log.d("Convert:EventReporterV2", "context is null");
                return;
            }

            // The flag is set before any step that can throw, so a failure later while building or
            // sending does not allow another attempt. A null context returns earlier and leaves
            // the flag false. A null api fails at getSessionId and is logged by the outer catch.
            posted = true;

            try {
                String sessionId = api.getSessionId();
                String package_name = context.getPackageName();
                String anpi = IPIDProvider.getClientAnpi();

                ClickIdInfo clickIdInfo = DeviceInfoHelper.getClickIdInfo(context);
                String click_id = clickIdInfo.clickId;
                String click_id_source = clickIdInfo.clickIdSource();
                String click_id_nature = clickIdInfo.clickIdNature;
                String open_udid = api.getDeviceId();
                // An empty id, or one exactly 20 characters long, is replaced: by
                // DeviceInfoHelper's value when getResult() is non-null, otherwise by an empty
                // string. Example: a 20-character id with a null result is sent as "".
                if (open_udid.isEmpty() || open_udid.length() == 20) {
                    if (api.getResult() != null) {
                        open_udid = DeviceInfoHelper.getOpenUdid(context);
                    } else {
                        open_udid = "";
                    }
                }
                String app_channel = clickIdInfo.appChannel;

                AppUniqueIdInfo appUniqueIdInfo = UniqueIdBuilder.build(context, api);

                JSONObject user = new JSONObject();
                user.put("user_unique_id", sessionId);

                JSONObject header = new JSONObject();
                header.put("app_package", package_name);

                // If the package info is missing, app_version is left out of the header and the
                // event still goes out.
                try {
                    header.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException ignored) {
                }

                header.put("client_tun", anpi);
                header.put("click_id", click_id);
                header.put("sdk_version", "1.3.1.2");
                header.put("model", Build.MODEL);
                header.put("device_brand", Build.BRAND);
                header.put("device_id", deviceId);
                header.put("open_udid", open_udid);
                header.put("app_unique_id_source", appUniqueIdInfo.uniqueIdSource);
                header.put("app_unique_id", appUniqueIdInfo.uniqueId);
                // The hardware figures are stored as decimal strings, not numbers.
                header.put("memory", String.valueOf(EncryptionTools.getMemoryInfo(context).totalMem));
                header.put("disk", String.valueOf(EncryptionTools.getDiskTotalBytes()));
                header.put("boot_time_sec", String.valueOf(EncryptionTools.getBootTime()));
                header.put("os_version", Build.VERSION.SDK_INT + "");
                header.put("oaid", oaid);
                header.put("os_name", "android");
                header.put("app_channel", app_channel);

                header.put("click_id_source", click_id_source);
                header.put("click_id_nature", click_id_nature);
                header.put("applog_sdk_version", AppLogSdk.instance.getToken());
                header.put("pkg_info", EncryptionTools.getZDataP(context));

                JSONObject payload = new JSONObject();
                payload.put("user", user);
                payload.put("header", header);
                payload.put("event_name", "launch_app");
                // local_time is milliseconds since the epoch at build time, and each callback time
                // is -1 if that callback never fired.
                payload.put("local_time", String.valueOf(System.currentTimeMillis()));
                payload.put("sdk_init_time", String.valueOf(ConversionRequest.sdkInitTime));
                payload.put("oaid_callback_time", String.valueOf(this.oaidCallbackTime));
                payload.put("did_callback_time", String.valueOf(this.didCallbackTime));
                payload.put("event_version", "2");

                // The request runs on its own thread, so postEvent returns and releases the lock
                // without waiting for the network. Failures there are only logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection connection = null;

                        try {
                            Log.d("Convert:EventReporterV2", "start request");
                            connection = (HttpURLConnection) new URL("https://analytics.oceanengine.com/sdk/app/").openConnection();
                            connection.setRequestMethod("POST");
                            connection.setUseCaches(false);
                            // Connect and read timeouts are each 3000 ms.
                            connection.setConnectTimeout(3000);
                            connection.setReadTimeout(3000);
                            connection.setRequestProperty("Content-Type", "application/json");
                            connection.setDoOutput(true);
                            connection.setDoInput(true);

                            connection.connect();
                            OutputStream outputStream = connection.getOutputStream();
                            // String.getBytes() uses the platform default charset, which is UTF-8
                            // on Android.
                            outputStream.write(payload.toString().getBytes());
                            outputStream.close();
                            // Reading the response code completes the exchange; the response body
                            // is never read.
                            Log.d("Convert:EventReporterV2", "post: response: " + connection.getResponseCode());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("Convert:EventReporterV2", "request error" + e.getMessage());
                        } finally {
                            if (connection != null) {
                                // The finally block releases the connection whether the request
                                // succeeded or threw.
                                connection.disconnect();
                            }
                        }
                    }
                }).start();

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Convert:EventReporterV2", "create request params failed" + e.getMessage());
            }
        }
    }

    @Override
    public void onOaidLoaded(OaidInfo oaidInfo) {
        Log.d("Convert:EventReporterV2", "onOaidLoaded: ");
        oaid = oaidInfo.oaid;
        oaidCallbackTime = System.currentTimeMillis();

        // The send goes ahead only when a service exists and its app name is non-empty; otherwise
        // the post waits for another trigger.
        if (service != null && !TextUtils.isEmpty(service.getAppName())) {
            sendEvent(context, service);
        }
    }

    @Override
    public void onInitResult(boolean b, String s, String s1, String s2, String s3, String s4, String s5) {

    }

    @Override
    public void onDeviceIdLoaded(String deviceId, String s1, String s2) {
        Log.d("Convert:EventReporterV2", "onIdLoaded: " + deviceId);
        didCallbackTime = System.currentTimeMillis();

        // This sends only if an OAID has already been recorded, so the post normally follows
        // whichever of the two callbacks arrives second.
        if (service != null && !TextUtils.isEmpty(oaid)) {
            sendEvent(context, service);
        }
    }

    @Override
    public void onHeaderResult(boolean b, JSONObject jsonObject) {

    }
}
