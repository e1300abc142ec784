/*
 * Base for the SDK's web popups: it sizes the window, tracks the page shown and whether it needs a
 * reload, and defines the JavaScript bridge that subclasses register on their web views under
 * jsObjectName. Page scripts use the bridge to read the clipboard, user and game values, open
 * links, pass cloud phone actions to SDKCloudPhoneManager, and close or reload the popup.
 * Subclasses override loadUrl, which refreshUrl calls. Most bridge methods use the activity in
 * xq_d_2.hy_f, so it must be set before a page calls them.
 */
package com.galravex.cloudphone.view

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.PopupWindow

import com.galravex.cloudphone.R
import com.galravex.cloudphone.SDKCloudPhoneManager

import org.json.JSONObject

import xq_d.xq_e.xq_d.xq_f.xq_d_2

abstract class BasePopWindow : PopupWindow() {

    var currentShowUrl: String? = null
    var needReload = false

    /**
     * This runs before any subclass init block, so subclasses can overwrite the size, clipping and
     * animation set here.
     */
    init {
        isClippingEnabled = false
        initPopupWindow()
    }

    private fun initPopupWindow() {
        // Width is 70% of the whole device's screen width, floored at 1200 px: a 1080 px screen
        // gives 756, raised to 1200, while a 2400 px screen gives 1680.
        width = (Resources.getSystem().displayMetrics.widthPixels * 0.7).toInt()
        Log.e("width=", width.toString())
        height = ViewGroup.LayoutParams.MATCH_PARENT
        if (width < 1200) {
            width = 1200
        }
        isFocusable = true
        animationStyle = R.style.popCPLeftStyle
        // Lets the soft keyboard open over web forms and resizes the content to fit.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }


    /**
     * Name under which page scripts see the bridge object.
     */
    val jsObjectName = "UserCloudPhoneJS"

    open fun loadUrl() {

    }

    override fun dismiss() {

        super.dismiss()

    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {

        super.showAtLocation(parent, gravity, x, y)


    }

    /**
     * Bridge methods run on a WebView background thread, not the main thread, so anything that
     * touches views is posted with runOnUiThread.
     */
    inner class SDKCloudPhoneJSObject {

        /**
         * js方法 获取剪切板内容。
         *
         */
        @JavascriptInterface
        fun getClipboardContent(): String {
            xq_d_2.hy_f!!.apply {
                try {
                    (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.apply {
                        // Only the first clip item is read; an empty clipboard, a null text or any
                        // exception yields "".
                        primaryClip?.getItemAt(0)?.apply {
                            if (text != null) {
                                return this.text.toString()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return ""
        }


        @JavascriptInterface
        fun getUserInfo(): String {
            // Yields JSON with "token" and "uid" while xq_d_2.xq_e is set, otherwise "".
            xq_d_2.xq_e?.apply {
                return JSONObject().apply {
                    put("token", token)
                    put("uid", uid)
                }.toString()
            }
            return ""
        }

        @JavascriptInterface
        fun getGameConfigParams(): String {

            return JSONObject().apply {
                put("gameId", xq_d_2.a)
                put("appId", xq_d_2.b)
                put("appKey", xq_d_2.c)
                put("sdkVersion", "1.2.0")
            }.toString()

        }

        @JavascriptInterface
        fun gotoBrowser(payUrl: String) {

            // Opens the link in an outside app, closes this popup, and sets needReload so that
            // UserCenterPop reloads its page on the next showPopWindow.
            val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
            xq_d_2.hy_f?.startActivity(openUrlIntent)
            xq_d_2.hy_f?.runOnUiThread { dismiss() }
            this@BasePopWindow.needReload = true//从浏览器打开链接，返回sdk时自动刷新页面
        }

        @JavascriptInterface
        fun showPortraitFullPop(url: String) {
            xq_d_2.hy_f!!.runOnUiThread {
                SDKCloudPhoneManager.showPortraitFullPop(url)
            }
        }

        //启动云手机
        @JavascriptInterface
        fun startCloudPhone(
            userId: String,
            userPhoneId: String,
            bindStatus: Int,
            instanceId: String,
            deviceName: String,
            deviceId: String,
            regionId: Long,
            domainName: String
        ) {

            // Passed through unchanged, still on the bridge thread.
            SDKCloudPhoneManager.checkStartCloudApp(userId, userPhoneId, bindStatus, instanceId, deviceName, deviceId, regionId, domainName)

        }

        @JavascriptInterface
        fun notifyScreenshots(phoneId: String, url: String) {

            SDKCloudPhoneManager.notifyScreenshot(phoneId, url)

        }

        @JavascriptInterface
        fun eventDataReport(eventName: String, jsonParams: String) {

            SDKCloudPhoneManager.eventDataReport(eventName, jsonParams)

        }
        //隐藏界面
        @JavascriptInterface
        fun hidePopWindow() {
            xq_d_2.hy_f!!.runOnUiThread { dismiss() }
        }

        @JavascriptInterface
        fun refreshUrl() {
            xq_d_2.hy_f!!.runOnUiThread { loadUrl() }
        }
    }


}
