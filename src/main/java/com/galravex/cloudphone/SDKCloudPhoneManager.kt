/*
 * Actions that cloud-phone pages trigger on the game's current activity, which is read from
 * xq_d_2.hy_f: opening the portrait full-screen pop, starting the cloud-phone app, broadcasting
 * screenshots and forwarding analytics events. While no activity is set, the activity-based calls
 * do nothing.
 */
package com.galravex.cloudphone

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.galravex.cloudphone.view.PortraitFullPop

import conversion.api.AppLogSdk

import org.json.JSONException
import org.json.JSONObject

import xq_d.xq_e.xq_d.xq_f.xq_d_2

object SDKCloudPhoneManager {

    /** Opens the cloud-phone app; the page's values travel as extras of the same names. */
    const val ACTION_START_CLOUD_PHONE = "com.galravex.cloudphone.action.START"

    /** Tells the cloud-phone app that the page took a screenshot of a phone. */
    const val ACTION_SCREENSHOT = "com.galravex.cloudphone.action.SCREENSHOT"

    /**
     * The pop is reused while the activity stays the same.
     */
    private var portraitFullPop: PortraitFullPop? = null

    fun showPortraitFullPop(url: String) {
        val activity = xq_d_2.hy_f ?: return
        // A pop that is still null has a null mContext, so it also fails this identity test and
        // gets built here; this makes the !! below hold.
        if (portraitFullPop?.mContext !== activity) {
            portraitFullPop = PortraitFullPop(activity)
        }
        portraitFullPop!!.showPopWindow(activity, url)
    }

    fun checkStartCloudApp(
        userId: String,
        userPhoneId: String,
        bindStatus: Int,
        instanceId: String,
        deviceName: String,
        deviceId: String,
        regionId: Long,
        domainName: String
    ) {
        val activity = xq_d_2.hy_f ?: return
        // Each argument becomes an extra under its parameter name, with bindStatus stored as an
        // Int and regionId as a Long.
        val intent = Intent(ACTION_START_CLOUD_PHONE)
            .putExtra("userId", userId)
            .putExtra("userPhoneId", userPhoneId)
            .putExtra("bindStatus", bindStatus)
            .putExtra("instanceId", instanceId)
            .putExtra("deviceName", deviceName)
            .putExtra("deviceId", deviceId)
            .putExtra("regionId", regionId)
            .putExtra("domainName", domainName)
        // Posting to the UI thread lets this be called from any thread.
        activity.runOnUiThread {
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // If no installed app handles the action, a long toast appears and the trace is
                // printed; nothing is rethrown.
                Toast.makeText(activity, "请安装云手机客户端！", Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }
    }

    fun notifyScreenshot(phoneId: String, url: String) {
        xq_d_2.hy_f?.sendBroadcast(
            Intent(ACTION_SCREENSHOT).putExtra("phoneId", phoneId).putExtra("url", url)
        )
    }

    fun eventDataReport(eventName: String, jsonParams: String) {
        try {
            // A null service drops the event. Malformed JSON throws here and is logged below, so
            // nothing is tracked.
            AppLogSdk.instance?.trackEvent(eventName, JSONObject(jsonParams))
        } catch (e: JSONException) {
            Log.e("SDKCloudPhoneManager", "eventDataReport: bad params for $eventName", e)
        }
    }
}
