/*
 * Checks how StickyReceiverManager handles a click-id broadcast that is already sticky at register
 * time. A click_id is stored in DeviceInfoHelper with the StickyBroadcast source and the receiver
 * unregisters. Data without click_id is logged and the receiver also unregisters. An intent with
 * no data leaves it registered.
 */
package conversion.sticky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.convert.sdk.core.ClickIdInfo;
import conversion.core.ConversionRequest;
import tracking.device.info.util.DeviceInfoHelper;

@RunWith(RobolectricTestRunner.class)
public class StickyReceiverManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A sticky broadcast sent before the receiver is registered, as ConversionRequest.init registers it. */
    private StickyReceiverManager registerAfterSticky(String data) {
        Intent intent = new Intent(StickyReceiverManager.ACTION_CLICK_ID);
        // A null argument sends the intent with no data extra at all.
        if (data != null) intent.putExtra("data", data);
        app.sendStickyBroadcast(intent);
        StickyReceiverManager manager =
                new StickyReceiverManager(app, new ConversionRequest.RequestConfig(new ConversionRequest()));
        manager.register();
        // Queued main-looper work, including the posted store of the click id, runs before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void clickIdReachesDeviceInfoHelperAndReceiverUnregisters() {
        StickyReceiverManager manager = registerAfterSticky("{\"click_id\":\"click-42\"}");
        ClickIdInfo info = DeviceInfoHelper.getClickIdInfo(app);
        assertEquals("click-42", info.clickId);
        // clickIdSource gives the enum name of the source.
        assertEquals("StickyBroadcast", info.clickIdSource());
        // Once a click id is handled, the receiver field is cleared and the app has no receivers
        // left.
        assertNull(manager.receiver);
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void dataWithoutClickIdIsLoggedAndUnregisters() {
        StickyReceiverManager manager = registerAfterSticky("{\"other\":1}");
        // The missing click_id is logged under the BDConvert tag.
        assertFalse(ShadowLog.getLogsForTag("BDConvert").isEmpty());
        assertNull(manager.receiver);
    }

    @Test
    public void noDataKeepsReceiverRegistered() {
        StickyReceiverManager manager = registerAfterSticky(null);
        // An intent with no data leaves the receiver registered, and it is still the object held
        // in the field.
        assertNotNull(manager.receiver);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == manager.receiver));
    }
}
