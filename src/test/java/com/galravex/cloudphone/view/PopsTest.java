/*
 * Checks the WebView pops against a Robolectric activity: the URL and client tags the user
 * cloud-phone pop loads, how its WebViewClient handles pay links and load or SSL errors, when the
 * user-center pop reloads, and how the customer and portrait full-screen pops set portrait and
 * then return the activity to sensor landscape.
 */
package com.galravex.cloudphone.view;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;

import com.galravex.cloudphone.R;
import com.galravex.cloudphone.util.CloudPhoneUrlConstant;
import com.galravex.lib.constant.SDKConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PopsTest extends PopTestBase {

    @Test
    public void cloudPhonePopLoadsCustomerUrlWithClientTagsAndSendsPayLinksOut() {
        UserCloudPhonePop pop = new UserCloudPhonePop(activity);
        CloudPhoneWebView web = web(pop, R.id.userCloudPhoneWeb);
        ShadowWebView shadow = shadowOf(web);
        // The URL is already loaded by the constructor, before the pop is shown.
        assertEquals(PHONE_URL, shadow.getLastLoadedUrl());
        // The load carries a Referer header and a client-version header. The same pair is also set
        // as cookies for the page URL, and the version is appended to the user agent.
        assertEquals("https://h5pay.payhost.example", shadow.getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("1.2.0", shadow.getLastAdditionalHttpHeaders().get("x-client-version"));
        assertTrue(web.getSettings().getUserAgentString().endsWith(" CloudPhone/1.2.0"));
        String cookies = CookieManager.getInstance().getCookie(PHONE_URL);
        assertTrue(cookies.contains("x-client-version=1.2.0"));
        assertTrue(cookies.contains("Referer=https://h5pay.payhost.example"));

        pop.showPopWindow(activity);
        // The client claims an app pay-scheme link by returning true, opens it with ACTION_VIEW
        // and dismisses the pop.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, request("weixin://wap/pay?prepayid=1")));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());
        assertFalse(pop.isShowing());
        // Because a blank page is loaded in between, this shows that re-showing the dismissed pop
        // loads PHONE_URL anew.
        web.loadUrl("about:blank");
        pop.showPopWindow(activity);
        assertEquals(PHONE_URL, shadow.getLastLoadedUrl());
        // An https link returns false, so the WebView loads it itself.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, request("https://phone.example/next")));

        // Once activities are resolved, no app handles the pay scheme, and a toast appears instead
        // of a crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, request("weixin://wap/pay?prepayid=2"));
        assertEquals("请安装微信客户端完成支付！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudPhonePopShowsErrorTextOnLoadAndSslErrors() {
        UserCloudPhonePop pop = new UserCloudPhonePop(activity);
        CloudPhoneWebView web = web(pop, R.id.userCloudPhoneWeb);
        assertErrorTextReloads(pop, web, PHONE_URL);

        // An untrusted-certificate error shows the same error text as a load error.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler(),
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PHONE_URL));
        assertEquals(View.VISIBLE, pop.getContentView().findViewById(R.id.errorMsgTv).getVisibility());
    }

    @Test
    public void userCenterPopLoadsCenterUrlAndReloadsWhenAsked() {
        UserCenterPop pop = new UserCenterPop(activity);
        CloudPhoneWebView web = web(pop, R.id.userCenterWeb);
        assertEquals(CENTER_URL, shadowOf(web).getLastLoadedUrl());
        pop.showPopWindow(activity);
        assertTrue(pop.isShowing());
        pop.dismiss();

        // The reload flag makes the next show load CENTER_URL again over the blank page.
        pop.setNeedReload(true);
        web.loadUrl("about:blank");
        pop.showPopWindow(activity);
        assertEquals(CENTER_URL, shadowOf(web).getLastLoadedUrl());
        assertErrorTextReloads(pop, web, CENTER_URL);
    }

    @Test
    public void customerPopTurnsToPortraitUntilBackIconClosesIt() {
        UserCustomerPop pop = new UserCustomerPop(activity);
        // This pop's URL comes from CloudPhoneUrlConstant's getter, not from the URLs set in
        // setup.
        assertEquals(CloudPhoneUrlConstant.INSTANCE.getUserCustomerUrl(),
                shadowOf(web(pop, R.id.userCustomerWeb)).getLastLoadedUrl());
        pop.showPopWindow(activity);
        // Showing the pop forces portrait and sets SDKConstant's portrait flag; the back icon
        // undoes both and dismisses the pop.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(SDKConstant.isGameCustomerServiceCurrentPortrait());

        pop.getContentView().findViewById(R.id.webBackIv).performClick();
        assertFalse(pop.isShowing());
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(SDKConstant.isGameCustomerServiceCurrentPortrait());
    }

    @Test
    public void pageOpensPortraitFullPopWhoseRetryReloadsItsUrl() {
        String url = "https://phone.example/orders";
        // The page opens the full-screen pop through the bridge. The test holds no reference to
        // it, so it is taken as the application's latest popup window.
        js(web(new UserCloudPhonePop(activity), R.id.userCloudPhoneWeb)).showPortraitFullPop(url);
        PortraitFullPop full = (PortraitFullPop) shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(full.isShowing());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        CloudPhoneWebView web = web(full, R.id.portraitFullWeb);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Its retry reloads the URL it was opened with.
        assertErrorTextReloads(full, web, url);

        full.getContentView().findViewById(R.id.webBackIv).performClick();
        assertFalse(full.isShowing());
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}
