/*
 * Full-screen web popup that puts the activity into portrait while it is shown and switches it to
 * sensor landscape when dismissed. showPopWindow records the activity and URL, sets the
 * orientation, shows the window and loads the page. A main-frame load error reveals errorMsgTv,
 * and tapping that text hides it and reloads the stored URL. The back icon, or the page through
 * the bridge, dismisses the popup, and the dismiss triggers the orientation change.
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

class PortraitFullPop(var mContext: Context) : BasePopWindow(), View.OnClickListener {

    private lateinit var errorMsgTv: TextView
    private lateinit var webBackIv: ImageView
    private lateinit var mWebView: CloudPhoneWebView
    private var currentActivity: Activity? = null

    /**
     * Runs after BasePopWindow's init, so the full-screen size and clipping set below replace its
     * 70%-width settings.
     */
    init {
        initView()
    }

    private fun initView() {
        isClippingEnabled = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        animationStyle = R.style.cpBasicDialogAnim

        val contentView = LayoutInflater.from(mContext).inflate(R.layout.cp_pop_portrait_full, null)
        setContentView(contentView)

        mWebView = contentView.findViewById(R.id.portraitFullWeb)
        setWebViewClient()

        // Registers the bridge so this page can call the BasePopWindow methods.
        mWebView.addJavascriptInterface(SDKCloudPhoneJSObject(), jsObjectName)

        webBackIv = contentView.findViewById(R.id.webBackIv)
        webBackIv.setOnClickListener(this)

        errorMsgTv = contentView.findViewById(R.id.errorMsgTv)
        errorMsgTv.setOnClickListener(this)

        // Depends on currentActivity, which only showPopWindow sets; landscape is requested only
        // if the activity is still in portrait.
        setOnDismissListener {
            // 竖屏弹窗关闭后恢复横屏
            if (currentActivity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        }

    }

    private fun setWebViewClient() {
        mWebView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures show the retry text; a failed image or script leaves
                // the page as it is.
                if (request?.isForMainFrame == true) {
                    errorMsgTv.visibility = View.VISIBLE
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)

            }

            // Any certificate error stops the load instead of proceeding.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // 证书校验失败时取消加载
                handler.cancel()
            }

        }


    }

    fun dismissPopWindow() {
        if (isShowing) {
            dismiss()
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.webBackIv -> {
                dismissPopWindow()

            }
            R.id.errorMsgTv -> {
                // Retry: hide the error text, then load currentShowUrl again.
                errorMsgTv.visibility = View.GONE
                loadUrl()
            }
        }
    }

    fun showPopWindow(activity: Activity, url: String) {
         // A call while the popup is already showing is ignored, including its new URL.
         if (!isShowing) {
            currentActivity = activity
             mWebView.setMContext(activity)
            // Portrait is requested before the window appears, and the dismiss listener reverses
            // it.
            currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
            // Set before loadUrl, which reads it; a null value loads nothing.
            currentShowUrl = url
            loadUrl()
         }
    }

    override fun loadUrl() {
        currentShowUrl?.let { mWebView.loadUrl(it) }
    }


}
