/*
 * Displays the page at the "url" extra in a WebView with JavaScript enabled and cache-first
 * loading, under a green titled bar. A WebChromeClient drives the progress bar, and
 * MyWebViewClient swallows link navigation, so only the initial URL is loaded.
 */
package com.valtavia.wxl.zhuomicang.ui.main.activity

import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.valtavia.wxl.zhuomicang.R
import com.valtavia.wxl.zhuomicang.base.ProActivity

/**
 * 网页
 */
class WebviewActivity : ProActivity() {

    override fun setContentView(): Int {
        return R.layout.ui_web
    }

    override fun handler(msg: Message) {
    }

    var url = ""


    override fun initView() {

    }

    override fun initData() {
        // A missing extra becomes the text "null", since toString on a null String? returns
        // "null".
        url = intent.getStringExtra("url").toString()
        log("url--------------->" + url)

        titleBar!!.setTitle("网页")
        titleBar!!.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.green
                )
            )


        findViewById<WebView>(R.id.webView_yun) .loadUrl(url)
        var webSettings = findViewById<WebView>(R.id.webView_yun).settings
        webSettings.javaScriptEnabled = true;
        // Cached copies are used even when stale, and the network only when nothing is cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.defaultFontSize = 14
        webSettings.allowContentAccess = true
        webSettings.loadWithOverviewMode = true

        var myWebViewClient = MyWebViewClient()

//拦截页面内的链接跳转, 不加载新的地址
        findViewById<WebView>(R.id.webView_yun) .webViewClient = myWebViewClient
//类似于WebViewClient, 但是这个是针对进度条的
        findViewById<WebView>(R.id.webView_yun) .setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Below 100 the bar follows progress; at 100 it resets to 0 and is hidden.
                if (newProgress != 100) {
                    findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).progress = 0
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                }
            }
        })

    }

    override fun initListener() {

    }
    inner class MyWebViewClient : WebViewClient() {
        /**
         * Returning true tells the WebView the app handled the navigation; nothing here loads it,
         * so links tapped in the page go nowhere.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return true
        }


    }
}
