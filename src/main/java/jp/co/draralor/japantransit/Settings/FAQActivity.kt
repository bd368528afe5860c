/*
 * Browses a remote FAQ as a stack of pages. The activity builds a URL from a root path and the
 * current directory and file, asks FaqUtil for the parsed FAQXMLData while the network is
 * connected, and pushes a new FAQFragment to show it. The fragment gets that data as JSON in its
 * arguments, parses it back, and inflates header and card views for subtitles, categories,
 * documents, question, answer, mail and link sections. Tapping a category or document card writes
 * currentDirectory and currentFile back into the activity and calls nextPage, so the two classes
 * share this navigation state. Back and the toolbar home button remove one page, and close the
 * activity when only one page is left.
 */
package jp.co.draralor.japantransit.Settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Settings.FAQ.FAQXMLData
import jp.co.draralor.japantransit.Settings.FAQ.FaqUtil
import jp.co.draralor.japantransit.Tool.DialogUtil
import jp.co.draralor.japantransit.Tool.LinkAddressDialog
import jp.co.draralor.japantransit.Tool.Logger
import jp.co.draralor.japantransit.Util.DeviceUtil
import jp.co.draralor.japantransit.Util.Mlang
import jp.co.draralor.japantransit.Util.NetworkUtil
import jp.co.draralor.japantransit.Util.Util

/**
 * Holds the navigation state and the toolbar, while each FAQFragment on the back stack draws one
 * fetched page.
 */
class FAQActivity : AppCompatActivity() {
    private lateinit var mToolbar: Toolbar
    private lateinit var mToolbarTitleTextView: TextView
    private var rootPath: String = ""
    private set
    /**
     * Fragment click listeners write these just before they call nextPage. nextPage reads both to
     * build the URL, and showFAQFragment copies currentDirectory into the new fragment.
     */
    var currentDirectory: String? = null
    var currentFile: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        // init must run before nextPage because nextPage reads rootPath. findViews must run before
        // setToolbar because mToolbar is lateinit and is only assigned there.
        init()
        findViews()
        setToolbar()
        // After recreation, such as a rotation, the fragment manager restores the back stack, so
        // the count is above zero and the page is not fetched again. Only a fresh start loads the
        // top page.
        if (supportFragmentManager.backStackEntryCount == 0) {
            nextPage()
        }
    }

    private fun init() {
        // Obtain RootPath
        rootPath = Mlang.getFAQSitePath("https://touch.faq.example/android/japantransit/%@", this)
    }

    private fun findViews() {
        mToolbar = findViewById(R.id.toolbar)
        mToolbarTitleTextView = findViewById(R.id.toolbar_title)
    }

    private fun setToolbar() {
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        Util.setToolbarBackButtonVisible(true, this@FAQActivity)
    }

    private fun showFAQFragment(datas: List<FAQXMLData>) {
        val faqFragment = FAQFragment.newInstance(datas)
        // newInstance always creates the arguments bundle, so this put is not skipped. The
        // directory saved here is the one in effect when the page was opened, and document cards
        // use it later.
        faqFragment.arguments?.putString("directory", currentDirectory)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Each page becomes its own back stack entry, which lets previousPage go back exactly one
        // level.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.replace(R.id.container, faqFragment)
        fragmentTransaction.commit()
    }

    fun nextPage() {
        // Obtain XML file's URL
        val url = FaqUtil.getXmlUrl(rootPath, currentDirectory, currentFile)

        Logger.d(url)

        // When offline, only a dialog is shown and no fragment is added. On a first launch this
        // leaves the container empty until the user backs out.
        if (NetworkUtil.isConnected(this)) {
            // Create XMLData from XMLfile
            val xmlDatas = FaqUtil.getXmlDatasFromUrl(url, this)
            // A null result means the data could not be obtained. The page that was showing stays
            // in place and only the message appears.
            if (xmlDatas != null) {
                showFAQFragment(xmlDatas)
            } else {
                // Display errormessage
                DialogUtil.message(this, getString(R.string.could_not_obtain_information_))
            }
        } else {
            // Display errormessage
            DialogUtil.message(this, getString(R.string.network_error), getString(R.string.please_confirm_network_setting_))
        }
    }

    fun setToolbarTitle(title: String) {
        mToolbarTitleTextView.text = title
    }

    /**
     * Example: the root page plus one category page gives a count of 2, so back pops to the root.
     * At the root the count is 1, so the activity finishes instead of popping to an empty
     * container.
     */
    private fun previousPage() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount > 1) {
            fragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home item is the toolbar back arrow turned on in setToolbar. It behaves the same as
        // the system back button.
        return if (id == android.R.id.home) {
            // Return to preceding screen
            previousPage()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Back is fully handled by previousPage, and super is never called, so fragment popping and
     * finishing follow the rule there.
     */
    override fun onBackPressed() {
        previousPage()
    }

    /**
     * Renders one FAQ page. It does not fetch anything itself and sends all navigation back to
     * FAQActivity.
     */
    class FAQFragment : Fragment() {
        private lateinit var datas: List<FAQXMLData>

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            try {
                // Reads back the JSON written in newInstance. The anonymous TypeReference keeps
                // the generic element type, so Jackson builds FAQXMLData objects instead of plain
                // maps.
                datas = ObjectMapper().readValue(arguments!!.getString("datas"), object : TypeReference<List<FAQXMLData>>() {})
            } catch (e: IOException) {
                //nop
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_faq, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            datas?.let {
                val layout = view.findViewById<LinearLayout>(R.id.container)
                setFAQLayout(layout)
            }
        }

        private fun setFAQLayout(layout: LinearLayout) {
            // Each element sets the toolbar title, so the last element's title wins. Its sections
            // are added in a fixed order: subtitles with their category and document cards, then
            // question, answer, mail and link.
            for (data in datas!!) {
                // Title
                val title = data.title
                (requireActivity() as FAQActivity).setToolbarTitle(title)

                // Directory
                var headerView: View
                var card: View
                var headerTitle: TextView
                var cardTitle: TextView
                for (directory in data.subTitles!!) {
                    // Heading
                    headerView = layoutInflater.inflate(R.layout.layout_faq_header, null)
                    val headerText = directory.subtitle
                    headerTitle = headerView.findViewById(R.id.header_title)
                    headerTitle.text = headerText
                    layout.addView(headerView)

                    // Directory Card
                    for (category in directory.categories!!) {
                        card = layoutInflater.inflate(R.layout.layout_faq_card, null)
                        val categoryText = category.category
                        cardTitle = card.findViewById(R.id.card_title)
                        cardTitle.text = categoryText
                        val cardView = card.findViewById<LinearLayout>(R.id.card)
                        // A category card selects that category's directory and clears the file,
                        // so nextPage builds the URL from the directory alone.
                        cardView.setOnClickListener {
                            Logger.d("dir", category.directory)
                            (requireActivity() as FAQActivity).currentDirectory = category.directory
                            (requireActivity() as FAQActivity).currentFile = null
                            (requireActivity() as FAQActivity).nextPage()
                        }
                        layout.addView(card)
                    }

                    // File Card
                    for (fileItem in directory.documents!!) {
                        card = layoutInflater.inflate(R.layout.layout_faq_card, null)
                        val documentText = fileItem.document
                        cardTitle = card.findViewById(R.id.card_title)
                        cardTitle.text = documentText
                        val cardView = card.findViewById<LinearLayout>(R.id.card)
                        // A document card keeps the directory this fragment was opened with and
                        // only adds the file. Example: in a page opened for directory "a", tapping
                        // document "b" makes nextPage build its URL from rootPath, "a" and "b".
                        cardView.setOnClickListener {
                            Logger.d("file", fileItem.file)
                            (requireActivity() as FAQActivity).currentDirectory = arguments?.getString("directory")
                            (requireActivity() as FAQActivity).currentFile = fileItem.file
                            (requireActivity() as FAQActivity).nextPage()
                        }
                        layout.addView(card)
                    }
                }

                // Question
                val question = data.question
                // The question and answer sections appear only when their text is non-null and
                // non-empty. A page can show either one, both or neither.
                if (question != null && question.isNotEmpty()) {
                    // Heading
                    headerView = layoutInflater.inflate(R.layout.layout_faq_header, null)
                    headerTitle = headerView.findViewById(R.id.header_title)
                    headerTitle.text = getString(R.string.question)
                    layout.addView(headerView)

                    // Content
                    card = layoutInflater.inflate(R.layout.layout_faq_card, null)
                    cardTitle = card.findViewById(R.id.card_title)
                    cardTitle.text = question
                    // The arrow is hidden because question and answer cards have no click
                    // listener. The directory, document, mail and link cards keep it.
                    card.findViewById<View>(R.id.arrow).visibility = View.GONE
                    layout.addView(card)
                }

                // Answer
                val answer = data.answer
                if (answer != null && answer.isNotEmpty()) {
                    // Heading
                    headerView = layoutInflater.inflate(R.layout.layout_faq_header, null)
                    headerTitle = headerView.findViewById(R.id.header_title)
                    headerTitle.text = getString(R.string.answer)
                    layout.addView(headerView)

                    // Content
                    card = layoutInflater.inflate(R.layout.layout_faq_card, null)
                    cardTitle = card.findViewById(R.id.card_title)
                    cardTitle.text = answer
                    card.findViewById<View>(R.id.arrow).visibility = View.GONE
                    layout.addView(card)
                }

                // Mail
                val mailTitle = data.mailTitle
                if (mailTitle != null && mailTitle.isNotEmpty()) {
                    // Heading
                    headerView = layoutInflater.inflate(R.layout.layout_faq_header, null)
                    headerTitle = headerView.findViewById(R.id.header_title)
                    headerTitle.text = getString(R.string.need_help_)
                    layout.addView(headerView)

                    // Link to mailer
                    card = layoutInflater.inflate(R.layout.layout_faq_card, null)
                    cardTitle = card.findViewById(R.id.card_title)
                    cardTitle.text = getString(R.string.send_an_e_mail_)
                    // This listener goes on the whole inflated card, whereas directory and
                    // document cards put theirs on the inner R.id.card view.
                    card.setOnClickListener {
                        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps.
                        // The recipient goes in EXTRA_EMAIL and the page's mailTitle becomes the
                        // subject.
                        val email = Intent(Intent.ACTION_SENDTO)
                        email.data = Uri.parse("mailto:")
                        email.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@faq.example"))
                        email.putExtra(Intent.EXTRA_SUBJECT, mailTitle)
                        val systemInfo1 = getString(R.string.device) + ": " + Build.MODEL + " Android OS " + DeviceUtil.getOsVersion() + "\n"
                        val systemInfo2 = getString(R.string.version) + ": " + getString(R.string.app_name) + " " + getString(R.string.app_version)
                        // The body begins with a "--" separator followed by two lines, one with
                        // the device model and OS version and one with the app name and version.
                        // This leaves room above for the user to type.
                        email.putExtra(Intent.EXTRA_TEXT, "\n--\n$systemInfo1$systemInfo2")
                        try {
                            startActivity(email)
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                    layout.addView(card)
                }

                // Link
                val linkCaption = data.linkCaption
                val linkMessage = data.linkMessage
                val linkAddress = data.linkAddress
                // The link section needs all three values to be non-empty, because the caption is
                // used as the heading, the message as the card text, and the message and address
                // are both passed to the dialog.
                if (linkCaption != null && linkCaption.isNotEmpty() && linkMessage != null && linkMessage.isNotEmpty() && linkAddress != null && linkAddress.isNotEmpty()) {
                    // Heading
                    headerView = layoutInflater.inflate(R.layout.layout_faq_header, null)
                    headerTitle = headerView.findViewById(R.id.header_title)
                    headerTitle.text = linkCaption
                    layout.addView(headerView)

                    // Link Contents
                    card = layoutInflater.inflate(R.layout.layout_faq_card, null)
                    cardTitle = card.findViewById(R.id.card_title)
                    cardTitle.text = linkMessage
                    card.setOnClickListener {
                        Logger.d(linkAddress)

                        // activity is null once the fragment is detached, so the tap is ignored. A
                        // finishing activity is skipped as well, so no dialog is shown over a
                        // screen that is closing.
                        val fragmentActivity = activity
                        if (fragmentActivity == null) {
                            return@setOnClickListener
                        }
                        if (!fragmentActivity.isFinishing) {
                            val dialog = LinkAddressDialog().newInstance(linkMessage, linkAddress)
                            dialog.show(fragmentActivity.supportFragmentManager, null)
                        }
                    }
                    layout.addView(card)
                }
            }
        }

        companion object {
            @JvmStatic
            fun newInstance(datas: List<FAQXMLData>): FAQFragment {
                val fragment = FAQFragment()
                val bundle = Bundle()
                bundle.putString("datas", ObjectMapper().writeValueAsString(datas))
                fragment.arguments = bundle
                return fragment
            }
        }
    }
}
