/*
 * Chooses the unique id used for conversion reporting and pairs it with one of the two source
 * constants, so a reader of the result can tell which kind of id it holds.
 */
package app.convert.reporter;

import android.content.Context;
import android.text.TextUtils;

import app.convert.sdk.core.device.id.AppUniqueIdInfo;
import conversion.api.ConversionService;
import tracking.device.info.util.DeviceInfoHelper;

public class UniqueIdBuilder {
    public static final String SOURCE_DEVICE_ID = "device_id";
    public static final String SOURCE_OPEN_UDID = "open_udid";

    /** The analytics service's device id when it has one, else the open udid. */
    public static AppUniqueIdInfo build(Context context, ConversionService api) {
        String deviceId = api.getDeviceId();
        // TextUtils.isEmpty treats null and an empty string alike, so either one falls through to
        // the open udid.
        if (!TextUtils.isEmpty(deviceId)) {
            return new AppUniqueIdInfo(deviceId, SOURCE_DEVICE_ID);
        }
        return new AppUniqueIdInfo(DeviceInfoHelper.getOpenUdid(context), SOURCE_OPEN_UDID);
    }
}
