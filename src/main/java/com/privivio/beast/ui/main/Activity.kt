/*
 * Wires the start screen: takes the shared services from the Application, loads the main layout,
 * routes the WebView's progress and full-screen callbacks to the header view methods, then creates
 * and starts the Presenter.
 */
package com.privivio.beast.ui.main

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.privivio.beast.Application
import com.privivio.beast.R
import com.privivio.beast.ui.header.HeaderActivity

/** The start screen: the portal's pages in a WebView below the header. */
class Activity : HeaderActivity<Presenter>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The services live on the Application, so desktop mode and the signed-in profile outlast
        // this screen when it is recreated.
        val application = application as Application
        skinsService = application.skinsService
        systemService = application.systemService
        userService = application.userService
        setContentView(R.layout.main)
        val webView = findViewById<WebView>(R.id.webView)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) = setProgressBar(newProgress)

            override fun onShowCustomView(view: View, callback: CustomViewCallback) =
                showFullScreenView(FrameLayout(this@Activity).apply { addView(view) })

            override fun onHideCustomView() = hideFullScreenView()
        }
        // Created last because it needs the WebView and services; start then loads the home page.
        presenter = Presenter(this, webView, userService, systemService)
        presenter.start()
    }
}
