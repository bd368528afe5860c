/*
 * Shows a web page in a WebView inside a fragment, loading the top page on view creation and on
 * every resume. The refresh menu item reloads it after clearing the cache. A ViewFlipper switches
 * between its loading, page and error children as the web client reports page start, finish and
 * errors. Links with the japantransit scheme are intercepted. A "route" link builds a Node and
 * passes it to the host activity to show a route. A "purchaseticket" link opens the ticket web
 * screen. The fragment must be hosted by MainActivity, because onCreate casts its activity to that
 * type.
 */
package jp.co.draralor.japantransit.rugby

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.fragment.app.Fragment

import jp.co.draralor.japantransit.JSON.Node
import jp.co.draralor.japantransit.MainActivity
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.ex.deurl
import jp.co.draralor.japantransit.maas.MaaS
import jp.co.draralor.japantransit.maas.MaaSWebActivity

class RugbyFragment : Fragment() {

    private val URL_RUGBY_TOP_PUBLIC = "https://next.transit.example/jts/en/apli_rugby/"
    private val URL_RUGBY_TOP_PRIVATE = "https://stage.next.transit.example/jts/en/apli_rugby/"
    private val URL_RUGBY_TOP = URL_RUGBY_TOP_PUBLIC

    private lateinit var webFlipper: ViewFlipper
    private lateinit var webView: WebView
    private lateinit var webError: TextView
    private lateinit var mActivity: MainActivity
    private lateinit var mContext: Context

    /**
     * LOAD_PAGE, WEB_PAGE and ERROR_PAGE are child indexes passed to webFlipper.displayedChild.
     */
    private var LOAD_PAGE = 0
    private val WEB_PAGE = 1
    private val ERROR_PAGE = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Throws ClassCastException if the host is not MainActivity; the route deep link relies on
        // this reference.
        mActivity = requireActivity() as MainActivity
        mContext = requireContext()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rugby, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setWebView, which reads the lateinit webView and so needs the views
        // bound first.
        findViews(view)
        setWebView()
    }

    private fun findViews(view: View) {
        webFlipper = view.findViewById(R.id.web_flipper)
        webView = view.findViewById(R.id.web_view)
        webError = view.findViewById(R.id.web_error)
    }

    private fun setWebView() {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webViewClient = RugbyWebClient()
        webView.webChromeClient = WebChromeClient()
        loadUrl(URL_RUGBY_TOP)
    }

    private fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        // Loading the top URL again on each resume discards any navigation the user made inside
        // the site.
        loadUrl(URL_RUGBY_TOP)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_refresh -> {
                // Passing true also removes cached files on disk, so the reload fetches the page
                // anew.
                webView.clearCache(true)
                webView.reload()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private inner class RugbyWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Each new load, including a reload after an error, resets the flipper to the loading
            // view.
            webFlipper.displayedChild = LOAD_PAGE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // onPageFinished still fires after a failed load, so this check keeps the error view
            // from being replaced by the page.
            if (webFlipper.displayedChild == ERROR_PAGE) return
            webFlipper.displayedChild = WEB_PAGE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            webFlipper.displayedChild = ERROR_PAGE
        }

        override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
            handler?.proceed("YOUR_USERNAME", "YOUR_PASSWORD")
        }

        /**
         * Returning true consumes the link and returning false lets the WebView load it. Other
         * links go to the default handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d("RugbyWebClient.shouldOverrideUrlLoading()", "url = $url")
            
            if (url == null) return false
            
            val uri = Uri.parse(url)
            
            // Deep link from the page: show a route to the given spot
            if (uri.scheme == "japantransit" && uri.host == "route") {
                val nd = Node()
                nd.kubun = "S"
                val toName = uri.getQueryParameter("to_name")?.deurl() ?: ""
                val toNameJa = uri.getQueryParameter("to_name_ja")?.deurl() ?: ""
                
                if (toName.isEmpty()) return false
                // The second name falls back to the first when to_name_ja is missing or empty, so
                // the array always holds two entries.
                nd.name = listOf(toName, toNameJa.ifEmpty { toName }).toTypedArray()
                
                val toCode = uri.getQueryParameter("to") ?: return false
                // Takes the second dash-separated part, so "A-123-B" gives "123". A code with no
                // dash yields null, and the method then returns false.
                nd.spotCode = toCode.split("-").getOrNull(1) ?: return false
                
                mActivity.setNodeShowRouteFragment(nd)
                return true
            }
            
            if (uri.scheme == "japantransit" && uri.host == "purchaseticket") {
                // Launched from the host activity with the ticket top URL that MaaS builds from
                // the context.
                mActivity.startActivity(Intent(mContext, MaaSWebActivity::class.java).apply {
                    putExtra("code", 0)
                    putExtra("title", getString(R.string.buy_tickets))
                    putExtra("url", MaaS.getTicketTopUrl(mContext))
                })
                return true
            }
            
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onLoadResource(view: WebView?, url: String?) {}
    }
}
