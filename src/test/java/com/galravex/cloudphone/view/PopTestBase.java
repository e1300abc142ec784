/*
 * Shared base for the pop tests. Before each test it builds a resumed Activity and stores it and
 * the page URLs in the statics the pops read. Its helpers fetch a pop's WebView and bridge, build
 * fake WebResourceRequests and check the error-text retry flow that the pops share.
 */
package com.galravex.cloudphone.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.galravex.cloudphone.R;
import com.galravex.cloudphone.util.CloudPhoneUrlConstant;

import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;

import xq_d.xq_e.xq_d.xq_f.xq_d_2;

/** A game activity set as xq_d_2.hy_f, and the two page URLs the game sets. */
public abstract class PopTestBase {
    static final String PHONE_URL = "https://phone.example/customer";
    static final String CENTER_URL = "https://phone.example/center";

    Activity activity;

    @Before
    public void setUpActivity() {
        // setup() takes the activity through create, start and resume, so pops have a live window
        // to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        xq_d_2.hy_f = activity;
        // These must be set before any pop is built, because each pop loads its URL in its
        // constructor.
        CloudPhoneUrlConstant.customerUrl = PHONE_URL;
        CloudPhoneUrlConstant.userCenterUrl = CENTER_URL;
    }

    static CloudPhoneWebView web(PopupWindow pop, int id) {
        // The content view exists once the pop is built, so this works before showPopWindow.
        return pop.getContentView().findViewById(id);
    }

    static BasePopWindow.SDKCloudPhoneJSObject js(CloudPhoneWebView web) {
        // UserCloudPhoneJS is the name the bridge is registered under in the WebView; the cast
        // assumes that object's type.
        return (BasePopWindow.SDKCloudPhoneJSObject) shadowOf(web).getJavascriptInterface("UserCloudPhoneJS");
    }

    /** onReceivedError for the page shows the error text; a tap on it hides it and loads the url again. */
    static void assertErrorTextReloads(PopupWindow pop, CloudPhoneWebView web, String url) {
        View errorMsgTv = pop.getContentView().findViewById(R.id.errorMsgTv);
        assertEquals(View.GONE, errorMsgTv.getVisibility());
        // The error is reported for the main frame and carries a host-lookup code.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(url, true), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.VISIBLE, errorMsgTv.getVisibility());
        // A blank page is loaded first, so the final URL check proves that the tap reloaded url.
        web.loadUrl("about:blank");
        errorMsgTv.performClick();
        assertEquals(View.GONE, errorMsgTv.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /** A request for a link or a subresource (not the main frame). */
    static WebResourceRequest request(String url) {
        return request(url, false);
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // The request is a GET with a user gesture, no redirect and no headers; only the URL and
        // the main-frame flag vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
