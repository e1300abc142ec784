package tracking.device.info.util;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import app.convert.sdk.core.ClickIdInfo;

public class DeviceInfoHelper {
    // The click id last received, kept for the launch event
    private static volatile ClickIdInfo clickIdInfo;

    public static void handleClickId(Handler handler, final ClickIdInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                clickIdInfo = info;
            }
        });
    }

    /** The kept click id, or one with an empty click id when none has been received. */
    public static ClickIdInfo getClickIdInfo(Context context) {
        ClickIdInfo info = clickIdInfo;
        return info != null ? info : new ClickIdInfo("", "", "", null);
    }

    public static String getOpenUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
