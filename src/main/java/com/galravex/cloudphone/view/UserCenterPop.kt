/*
 * Small centred web popup showing the page at CloudPhoneUrlConstant.userCenterUrl. The page is
 * loaded once when the popup is built. After that, showPopWindow only redisplays it, and it
 * reloads only when the bridge's gotoBrowser has set needReload. A main-frame load error reveals
 * errorMsgTv, and tapping that text reloads the page. Unlike PortraitFullPop, it leaves the
 * activity's orientation alone.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.galravex.cloudphone.R
import com.galravex.cloudphone.util.CloudPhoneUrlConstant

import xq_d.xq_d.xq_d.a

class UserCenterPop(var mContext: Activity) : BasePopWindow(), View.OnClickListener {

    private lateinit var errorMsgTv: TextView

    private var currentActivity: Activity? = null
    private lateinit var mWebView: CloudPhoneWebView

    init {

        initView()

    }

    private fun initView() {
        isClippingEnabled = true
        // Fixed size from a.xq_d, replacing the 70%-width setting from BasePopWindow's init.
        width = a.xq_d(260f)
        height = a.xq_d(282f)
        animationStyle = R.style.cpBasicDialogAnim
        // Because BasePopWindow's init sets isFocusable to true, a touch outside the window
        // dismisses it.
        isOutsideTouchable = true


        val contentView = LayoutInflater.from(mContext).inflate(R.layout.cp_pop_user_center, null)
        setContentView(contentView)


        mWebView = contentView.findViewById(R.id.userCenterWeb)
        setWebViewClient()

        mWebView.addJavascriptInterface(SDKCloudPhoneJSObject(), jsObjectName)

        errorMsgTv = contentView.findViewById(R.id.errorMsgTv)
        errorMsgTv.setOnClickListener(this)

        // Loads at construction, so userCenterUrl must already hold its value when this popup is
        // created.
        loadUrl()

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
                // Only main-frame failures show the retry text.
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
            R.id.errorMsgTv -> {
                errorMsgTv.visibility = View.GONE
                loadUrl()
            }
        }
    }

    override fun loadUrl() {
        // Reads userCenterUrl afresh on each call, so a changed value takes effect on the next
        // retry or reload, and currentShowUrl mirrors it.
        CloudPhoneUrlConstant.userCenterUrl.apply {
            mWebView.loadUrl(this)
            currentShowUrl = this
        }
    }

    fun showPopWindow(activity: Activity) {
        // A call while the popup is already showing is ignored.
        if (!isShowing) {
            currentActivity = activity
            mWebView.setMContext(activity)
            showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
            // The flag is cleared before loading, so one gotoBrowser call causes exactly one
            // reload; otherwise the page keeps its state between shows.
            if (needReload) {
                needReload = false
                loadUrl()
            }
        }
    }


}
