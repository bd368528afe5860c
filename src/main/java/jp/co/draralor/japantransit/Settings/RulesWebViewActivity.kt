/*
 * Sets up a toolbar with its own title view and Up button, then loads the given page into a
 * WebView.
 */
package jp.co.draralor.japantransit.Settings

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import jp.co.draralor.japantransit.R

/**
 * Shows one rules page (terms, privacy, ...) in a WebView. Started with the extras "title" (toolbar
 * title) and "url" (the page to load).
 */
class RulesWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rules_webview)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // A missing title extra leaves the custom title empty.
        toolbar.findViewById<TextView>(R.id.toolbar_title).text = intent.getStringExtra("title")
        setSupportActionBar(toolbar)
        // The default title is hidden so that only the custom TextView shows it.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up simply finishes, returning to whatever started this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
