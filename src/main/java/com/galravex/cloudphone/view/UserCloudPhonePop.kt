/*
 * Shows the page of the user's purchased cloud phones in a popup window. The page loads once, when
 * the popup is built. Construction inflates the layout and installs a WebViewClient. It then
 * appends a User-Agent token, adds the JS bridge, writes cookies and loads the customer URL with
 * custom headers. A main-frame or SSL error reveals errorMsgTv, and tapping it hides it and
 * reloads. WeChat payment links dismiss the popup and set needReload, so the next showPopWindow
 * reloads the page.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import com.galravex.cloudphone.R
import com.galravex.cloudphone.util.CloudPhoneUrlConstant

/**
 * @description 【用户购买的云机】pop
 */
class UserCloudPhonePop(var mContext: Context) : BasePopWindow(), View.OnClickListener {

    /**
     * Bound from the inflated layout and configured before the first load, so the client and the
     * bridge apply to that first request.
     */
    private lateinit var mWebView: CloudPhoneWebView

    private lateinit var errorMsgTv: TextView

    /**
     * Null until the first showPopWindow call; while it is null, the payment-link branch starts no
     * intent.
     */
    private var currentActivity: Activity? = null

    /** 自定义headers*/
    private lateinit var headersMap: HashMap<String, String>

    init {
        initView()
    }

    private fun initView() {
        /** 自定义headers、User-Agent*/
        headersMap = HashMap()
        headersMap["Referer"] = "https://h5pay.payhost.example"
        headersMap["x-client-version"] = "1.2.0"

        contentView = LayoutInflater.from(mContext).inflate(R.layout.cp_pop_user_cloud_phone, null)
        mWebView = contentView.findViewById(R.id.userCloudPhoneWeb)
        // The client is installed before loadUrl at the end of initView, so errors in the very
        // first load reach the error view.
        setWebViewClient()

        /** 自定义User-Agent*/
        val defaultUA: String = mWebView.settings.userAgentString
        // Appends to the platform default instead of replacing it, for example "Mozilla/5.0 ...
        // CloudPhone/1.2.0".
        mWebView.settings.userAgentString = "$defaultUA CloudPhone/1.2.0"
        mWebView.addJavascriptInterface(
            SDKCloudPhoneJSObject(),
            jsObjectName
        )

        errorMsgTv = contentView.findViewById(R.id.errorMsgTv)
        errorMsgTv.setOnClickListener(this)

        // Cookies are written before loadUrl, so the first request already carries them.
        setCookie()
        loadUrl()
    }

    /** 写入客户端版本与 referer 的 cookie */
    private fun setCookie() {
        // Clears every stored cookie, not only this site's, then sets the two values for
        // customerUrl alone.
        val instance = CookieManager.getInstance()
        instance.setAcceptCookie(true)
        instance.removeSessionCookie()
        instance.removeAllCookie()
        instance.setCookie(CloudPhoneUrlConstant.customerUrl, "x-client-version=1.2.0")
        instance.setCookie(CloudPhoneUrlConstant.customerUrl, "Referer=https://h5pay.payhost.example")

        // Before Lollipop, cookies persist through CookieSyncManager; newer versions write them to
        // storage with flush.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            instance.removeSessionCookie()
            CookieSyncManager.getInstance().sync()
        } else {
            instance.flush()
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
                // Only main-frame failures show the error view; a failing image or script inside
                // the page leaves it hidden.
                if (request?.isForMainFrame == true) {
                    errorMsgTv.visibility = View.VISIBLE
                }
            }

            //页面错误调用
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Cancelling stops the load, and the visible error view lets the user retry.
                handler.cancel()
                errorMsgTv.visibility = View.VISIBLE
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                // 微信支付链接交给外部应用打开
                val url: String = request.url.toString()
                // Matching links go to whichever app handles ACTION_VIEW for them; all other links
                // fall through to default WebView loading.
                if (url.startsWith("wx.tenpay.com")
                    || url.startsWith("weixin://wap/pay?")
                    || url.startsWith("weixin://dl/business/?")) {
                    try {
                        dismissPopWindow()
                        // Marks the page stale, so showPopWindow reloads it the next time the
                        // popup is shown.
                        needReload = true
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        currentActivity?.startActivity(intent)

                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(currentActivity, "请安装微信客户端完成支付！", Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                    // Returned even when no app handles the link, so the WebView never loads these
                    // URLs itself.
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * 关闭Pop
     */
    fun dismissPopWindow() {
        // The guard keeps dismiss from running when the popup is not showing.
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * Each load, retries included, sends headersMap and records the URL in the inherited
     * currentShowUrl.
     */
    override fun loadUrl() {
        CloudPhoneUrlConstant.customerUrl.let {
            mWebView.loadUrl(it, headersMap)
            currentShowUrl = it
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.errorMsgTv -> {
                // Hides the error view before retrying; the client shows it again if the retry
                // fails too.
                errorMsgTv.visibility = View.GONE
                loadUrl()
            }
        }
    }

    fun showPopWindow(activity: Activity) {
        // Calls made while the popup is visible are ignored, so the stored activity is not
        // replaced mid-display.
        if (isShowing) return
        currentActivity = activity
        mWebView.setMContext(activity)
        showAtLocation(activity.window.decorView, Gravity.LEFT, 0, 0)
        // The page reloads only after a payment redirect has set the flag; otherwise the page from
        // earlier shows is reused.
        if (needReload) {
            needReload = false
            loadUrl()
        }
    }
}
