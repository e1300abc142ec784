/*
 * Calls the methods of the SDKCloudPhoneJSObject registered on the user cloud-phone pop's WebView
 * and checks what each one changes: clipboard reads, user and game JSON, outgoing intents,
 * broadcasts, toasts, pop visibility, reloads, logs and the events that AppLogSdk.instance
 * records.
 */
package com.galravex.cloudphone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import com.galravex.cloudphone.R;
import com.galravex.cloudphone.SDKCloudPhoneManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import analytics.standin.AnalyticsStandIn;
import conversion.api.AppLogSdk;
import xq_d.xq_e.xq_d.xq_f.xq_d_2;

/** The bridge as the page calls it, on the object the cloud-phone pop registered. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends PopTestBase {
    UserCloudPhonePop pop;
    CloudPhoneWebView web;
    BasePopWindow.SDKCloudPhoneJSObject js;

    @Before
    public void showPop() {
        // The pop is built before it is shown. Its WebView and bridge already exist after
        // construction.
        pop = new UserCloudPhonePop(activity);
        web = web(pop, R.id.userCloudPhoneWeb);
        js = js(web);
        pop.showPopWindow(activity);
    }

    @Test
    public void givesClipboardUserAndGameConfigToThePage() throws Exception {
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("code", "A1B2"));
        // getClipboardContent returns the text of the primary clip.
        assertEquals("A1B2", js.getClipboardContent());

        xq_d_2.xq_e = null;
        // With no user set, the bridge returns an empty string rather than JSON.
        assertEquals("", js.getUserInfo());
        xq_d_2.xq_e = new xq_d_2.User("tok-9", "uid-9");
        JSONObject user = new JSONObject(js.getUserInfo());
        assertEquals("tok-9", user.getString("token"));
        assertEquals("uid-9", user.getString("uid"));

        // The bridge reads a, b and c as gameId, appId and appKey, and adds sdkVersion, which is
        // 1.2.0 here.
        xq_d_2.a = "game-1";
        xq_d_2.b = "app-1";
        xq_d_2.c = "key-1";
        JSONObject config = new JSONObject(js.getGameConfigParams());
        assertEquals("game-1", config.getString("gameId"));
        assertEquals("app-1", config.getString("appId"));
        assertEquals("key-1", config.getString("appKey"));
        assertEquals("1.2.0", config.getString("sdkVersion"));
    }

    @Test
    public void navigatesOutHidesAndRefreshes() {
        // gotoBrowser opens the URL with ACTION_VIEW and also dismisses the pop.
        js.gotoBrowser("https://pay.example/order");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pay.example/order", view.getDataString());
        assertFalse(pop.isShowing());

        // The pop is shown again so that hidePopWindow has something to hide.
        pop.showPopWindow(activity);
        js.hidePopWindow();
        assertFalse(pop.isShowing());

        // A blank page is loaded first, so the last URL can equal PHONE_URL only if refreshUrl
        // loads it again.
        web.loadUrl("about:blank");
        js.refreshUrl();
        assertEquals(PHONE_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void startCloudPhoneStartsTheAppOrToastsWithoutIt() {
        // Each value must come out under the extra name and type that checkStartCloudApp uses.
        // Robolectric does not yet check for a handling app, so the start succeeds.
        js.startCloudPhone("user-1", "phone-1", 1, "inst-1", "Phone A", "dev-1", 7L, "cp.example");
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKCloudPhoneManager.ACTION_START_CLOUD_PHONE, start.getAction());
        assertEquals("user-1", start.getStringExtra("userId"));
        assertEquals("phone-1", start.getStringExtra("userPhoneId"));
        assertEquals(1, start.getIntExtra("bindStatus", -1));
        assertEquals("inst-1", start.getStringExtra("instanceId"));
        assertEquals("Phone A", start.getStringExtra("deviceName"));
        assertEquals("dev-1", start.getStringExtra("deviceId"));
        assertEquals(7L, start.getLongExtra("regionId", -1));
        assertEquals("cp.example", start.getStringExtra("domainName"));

        // From here on, Robolectric resolves activities and none handles the action. startActivity
        // therefore throws ActivityNotFoundException, which turns into the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        js.startCloudPhone("user-1", "phone-1", 1, "inst-1", "Phone A", "dev-1", 7L, "cp.example");
        assertEquals("请安装云手机客户端！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifyScreenshotsBroadcastsPhoneIdAndUrl() {
        js.notifyScreenshots("phone-1", "https://img.example/1.png");
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The broadcast list holds every broadcast sent so far, so the newest one is taken.
        Intent shot = sent.get(sent.size() - 1);
        assertEquals(SDKCloudPhoneManager.ACTION_SCREENSHOT, shot.getAction());
        assertEquals("phone-1", shot.getStringExtra("phoneId"));
        assertEquals("https://img.example/1.png", shot.getStringExtra("url"));
    }

    @Test
    public void eventDataReportTracksParsedJsonAndDropsBadJson() throws Exception {
        AnalyticsStandIn service = new AnalyticsStandIn();
        // AppLogSdk.instance is static, so this sends the bridge's event reports to the recording
        // service.
        AppLogSdk.instance = service;
        js.eventDataReport("pay_click", "{\"amount\":6}");
        assertEquals(1, service.events.size());
        assertEquals("pay_click", service.events.get(0).getString("event"));
        assertEquals(6, service.events.get(0).getJSONObject("params").getInt("amount"));

        // Broken JSON adds no event; the JSONException is logged under the SDKCloudPhoneManager
        // tag.
        js.eventDataReport("pay_click", "{amount");
        assertEquals(1, service.events.size());
        assertTrue(ShadowLog.getLogsForTag("SDKCloudPhoneManager").size() > 0);
    }
}
