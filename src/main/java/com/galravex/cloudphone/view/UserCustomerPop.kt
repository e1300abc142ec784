/*
 * Shows the customer-service page in a full-screen, focusable popup and holds the host activity in
 * portrait while it is open. Construction sizes and animates the window and wires the WebView
 * client, JS bridge, back icon and error view. It then loads the service URL and registers a
 * dismiss listener. showPopWindow stores the activity, forces portrait, shows the popup and sets
 * the SDK portrait flag. Dismissing switches the activity to landscape and clears the flag if the
 * activity is still in portrait.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.galravex.cloudphone.R
import com.galravex.cloudphone.util.CloudPhoneUrlConstant
import com.galravex.lib.constant.SDKConstant

/**
 * @description 【用户客服】pop
 */
class UserCustomerPop(var mContext: Context) : BasePopWindow(), View.OnClickListener {

    private lateinit var mWebView: CloudPhoneWebView

    private lateinit var errorMsgTv: TextView

    private lateinit var webBackIv: ImageView

    /**
     * Assigned in showPopWindow; the dismiss listener dereferences it with !!, so the popup must
     * be shown before it is dismissed.
     */
    private var currentActivity: Activity? = null

    init {
        initView()
    }

    private fun initView() {
        // Fills the screen and takes focus, so key input goes to the popup rather than to the
        // activity beneath it.
        isClippingEnabled = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        animationStyle = R.style.cpBasicDialogAnim

        val inflater = LayoutInflater.from(mContext)
        contentView = inflater.inflate(R.layout.cp_pop_user_customer, null)
        mWebView = contentView.findViewById(R.id.userCustomerWeb)
        setWebViewClient()
        mWebView.addJavascriptInterface(
            SDKCloudPhoneJSObject(),
            jsObjectName
        )

        webBackIv = contentView.findViewById(R.id.webBackIv)
        webBackIv.setOnClickListener(this)

        errorMsgTv = contentView.findViewById(R.id.errorMsgTv)
        errorMsgTv.setOnClickListener(this)

        // The page loads during construction, so it may already be ready at the first show.
        loadUrl()

        //销毁监听
        setOnDismissListener {
            //处理横竖屏切换
            if (currentActivity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                SDKConstant.setGameCustomerServiceCurrentPortrait(false)
            }
        }
    }

    private fun setWebViewClient() {
        this.mWebView.webViewClient = object : WebViewClient() {

            //页面加载结束时
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            //页面开始加载时调用
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            //页面错误调用
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // As in the cloud-phone popup, a failed subresource does not show the error view.
                if (request?.isForMainFrame == true) {
                    errorMsgTv.visibility = View.VISIBLE
                }
            }

            //页面错误调用
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The load is cancelled and the retry view is shown.
                handler.cancel()
                errorMsgTv.visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                // Returns the default result, so every link loads inside this WebView and none is
                // handed to another app.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * 关闭Pop
     */
    fun dismissPopWindow() {
        if (isShowing) {
            dismiss()
        }
    }

    override fun loadUrl() {
        val urlStr: String = CloudPhoneUrlConstant.userCustomerUrl

        // Unlike the cloud-phone pop, this sends no custom headers.
        mWebView.loadUrl(urlStr)
        // Recorded in the inherited currentShowUrl on every load, retries included.
        currentShowUrl = urlStr
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.webBackIv -> {
                // The back icon closes the popup rather than stepping back through web history;
                // the dismiss listener then restores orientation.
                dismissPopWindow()
            }
            R.id.errorMsgTv -> {
                errorMsgTv.visibility = View.GONE
                loadUrl()
            }
        }
    }

    fun showPopWindow(activity: Activity) {
        // A second call while the popup is showing changes neither the orientation nor the stored
        // activity.
        if (isShowing) return
        currentActivity = activity
        mWebView.setMContext(activity)

        //处理横竖屏切换
        currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Portrait is requested just before the popup is centred over the activity's decor view.
        showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)

        // needReload is inherited, and nothing in this class sets it to true.
        if (needReload) {
            needReload = false
            loadUrl()
        }

        // The flag stays true while the popup is open; the dismiss listener sets it back to false.
        SDKConstant.setGameCustomerServiceCurrentPortrait(true)
    }
}
