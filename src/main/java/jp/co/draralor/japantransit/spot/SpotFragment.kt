/*
 * Shows a language-specific spot page in a WebView and keeps a ViewFlipper on the loading, page or
 * error child as the page's load events arrive. The view is built in onViewCreated, which sets up
 * the WebView, and onResume loads the top page again. Taps on japantransit links are caught and
 * handed to the host activity, either as a route search to a spot or as the ticket purchase
 * screen.
 */
package jp.co.draralor.japantransit.spot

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
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.ex.deurl
import jp.co.draralor.japantransit.maas.MaaS
import jp.co.draralor.japantransit.maas.MaaSWebActivity

class SpotFragment : Fragment() {

    /**
     * Child indexes in the ViewFlipper; loading is index 0 (LOAD_PAGE), the page 1 and the error
     * text 2, so the layout must keep its children in that order.
     */
    private val WEB_PAGE = 1
    private val ERROR_PAGE = 2

    private lateinit var mContext: Context
    private lateinit var mActivity: MainActivity

    private lateinit var webFlipper: ViewFlipper
    private lateinit var webView: WebView
    private lateinit var webError: TextView
    private var LOAD_PAGE: Int = 0

    /**
     * The language segment of the path comes from Mlang.getWebLang(), so the page follows the app
     * language each time it is loaded.
     */
    private fun getSpotTopUrl(): String {
        return "https://next.transit.example/jts/${Mlang.getWebLang()}/apli/tokyo/"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The cast throws if the fragment is hosted by any activity other than MainActivity; route
        // links need it to open the route fragment.
        mActivity = requireActivity() as MainActivity
        mContext = requireContext()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_spot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        setWebView()
    }

    private fun findViews(view: View) {
        webFlipper = view.findViewById(R.id.web_flipper)
        webView = view.findViewById(R.id.web_view)
        webError = view.findViewById(R.id.web_error)
    }

    private fun setWebView() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = SpotWebClient()
        webView.webChromeClient = WebChromeClient()
        loadUrl(getSpotTopUrl())
    }

    private fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the tab always goes back to the top page rather
        // than the last page viewed.
        loadUrl(getSpotTopUrl())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.refresh, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_refresh -> {
                // Passing true also deletes the disk cache, so the reload fetches the current page
                // from the network.
                webView.clearCache(true)
                webView.reload()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private inner class SpotWebClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            webFlipper.displayedChild = LOAD_PAGE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // onReceivedError runs before this, so a failed load keeps the error text; the next
            // onPageStarted switches back to loading.
            if (webFlipper.displayedChild == ERROR_PAGE) {
                return
            }
            webFlipper.displayedChild = WEB_PAGE
        }

        override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
        ) {
            webFlipper.displayedChild = ERROR_PAGE
        }

        override fun onLoadResource(view: WebView?, url: String?) {

        }

        override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
        ) {
            handler?.proceed("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d("SpotWebClient.shouldOverrideUrlLoading()", "url = $url")
            // Returning false lets the WebView load the URL itself.
            if (url == null) return false
            val uri = Uri.parse(url)

            if (uri.scheme.equals("japantransit") && uri.host.equals("route")) {
                // 経路検索
                val node = Node()
                node.kubun = "S"
                val to_name = uri.getQueryParameter("to_name")?.deurl() ?: ""
                val to_name_ja = uri.getQueryParameter("to_name_ja")?.deurl() ?: ""
                // Without a display name the link is not handled as a route and the WebView loads
                // it as a normal URL.
                if (to_name.isEmpty()) return false
                node.name = arrayOf(to_name, if (to_name_ja.isEmpty()) to_name else to_name_ja)
                uri.getQueryParameter("to")?.let {
                    // The "to" value must contain a hyphen; the text after the first one becomes
                    // the spot code, e.g. "x-123-y" gives "123". Without a hyphen the link is not
                    // handled.
                    node.spotCode = it.split("-").getOrNull(1) ?: return false
                } ?: return false
                // Returning true stops the WebView from loading the custom-scheme URL.
                mActivity.setNodeShowRouteFragment(node)
                return true

            } else if (uri.scheme.equals("japantransit") && uri.host.equals("purchaseticket")) {
                // Starts the ticket screen from the host activity. It passes code 0, the "buy
                // tickets" title and the URL from MaaS.getTicketTopUrl.
                mActivity.startActivity(
                    Intent(mContext, MaaSWebActivity::class.java).apply {
                        putExtra("code", 0)
                        putExtra("title", getString(R.string.buy_tickets))
                        putExtra("url", MaaS.getTicketTopUrl(mContext))
                    }
                )
                return true
            } else {
                // Any other link, including other japantransit hosts, is left to the default
                // WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

    }

}
