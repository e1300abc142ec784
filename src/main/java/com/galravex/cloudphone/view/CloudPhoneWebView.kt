package com.galravex.cloudphone.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView of the pops: JavaScript and DOM storage are on, as the page's bridge needs them.
 */
class CloudPhoneWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    private var hostContext: Context = context

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    fun setMContext(context: Context) {
        hostContext = context
    }
}
