/*
 * Shows the directions a station can be timetabled in, built from search results passed in the
 * launching intent, and on a tap fetches the timetable for the chosen direction. onCreate reads
 * the extras first, so directionList is filled before setDirectionListView hands that same list to
 * the adapter. A tap creates a JSONSearchTask whose listener shows a progress dialog, passes the
 * JSON on success to TimetableJSONParse2 and dismisses the dialog on cancel or failure.
 * timetableSearchTask keeps the latest task so the dialog's cancel button can stop it.
 */
package jp.co.draralor.japantransit.Timetable.direction

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import java.util.ArrayList

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Timetable.JSON.TimetableJSONParse2
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment
import jp.co.draralor.japantransit.Tool.view.ProgressDialog
import jp.co.draralor.japantransit.Tool.view.ProgressDialogListener
import jp.co.draralor.japantransit.api.JSONSearchTask
import jp.co.draralor.japantransit.api.getdirection.DirectionSearchData
import jp.co.draralor.japantransit.api.timetable2.TimetableSearch
import jp.co.draralor.japantransit.common.ErrorUtils

import se.emilsjolander.stickylistheaders.StickyListHeadersListView

class DirectionListActivity : AppCompatActivity() {

    /**
     * Replaced on every tap, so only the most recent task can be cancelled through this field.
     */
    private var timetableSearchTask: JSONSearchTask? = null

    /**
     * Shared by the adapter and the click handler, so a list position indexes the same row in
     * both.
     */
    private var directionList: ArrayList<DirectionListData> = arrayListOf()

    /**
     * Forwarded unchanged to TimetableJSONParse2; stays null when the intent has no "platform"
     * extra.
     */
    internal var platform: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_timetable_direction2)

        val bundle = intent.extras
        bundle?.let {
            if (it.containsKey("name")) {
                setNameTextView(it.getString("name"))
            }

            if (it.containsKey("platform")) {
                platform = it.getStringArray("platform")
            }

            if (it.containsKey("list")) {
                @Suppress("UNCHECKED_CAST")
                val directionSearchResultList =
                        it.getSerializable("list") as ArrayList<DirectionSearchData.Result>?
                setDirectionListDataFromSearchResults(directionSearchResultList)
            }
        }

        setToolbar()
        setDirectionListView()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
            when (item?.itemId) {
                android.R.id.home -> {
                    finish()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    /**
     * Appends one row per direction, without clearing first: a Result with node N and directions
     * [d1, d2] adds (N, d1) and (N, d2), both referring to the same node. A null list adds
     * nothing.
     */
    private fun setDirectionListDataFromSearchResults(directionSearchResultList: ArrayList<DirectionSearchData.Result>?) {
        directionSearchResultList?.let { resultList ->
            for (searchResult in resultList) {
                val node = searchResult.node
                searchResult.direction.forEach { directionList.add(DirectionListData(node, it)) }
            }
        }
    }

    private fun setToolbar() {
        val titleTextView = findViewById<TextView>(R.id.toolbar_title)
        titleTextView.text = getString(R.string.select_direction)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The built-in title is hidden because the toolbar_title text view shows the label
        // instead.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun setNameTextView(name: String?) {
        name?.let {
            val nameTextView = findViewById<TextView>(R.id.name)
            nameTextView.text = it
        }
    }

    private fun setDirectionListView() {
        val listView = findViewById<StickyListHeadersListView>(R.id.direction_list)
        val adapter = DirectionStickyListAdapter(applicationContext, directionList)
        listView.adapter = adapter
        // Positions at or past the end of directionList are ignored rather than indexed.
        listView.setOnItemClickListener { _, _, position, _ ->
            if (directionList.size <= position) {
                return@setOnItemClickListener
            }

            val data = directionList[position]
            startTimetableSearchTask(data)
        }
    }

    /**
     * Builds the listener first and then the task, so every callback can reach the dialog created
     * in onPreExecute and the tapped row's data.
     */
    private fun startTimetableSearchTask(data: DirectionListData) {
        val listener = object : JSONSearchTask.Listener {

            // Assigned in onPreExecute; the other callbacks read it and assume that ran first.
            private lateinit var dialog: ProgressDialog

            override fun onPreExecute() {
                val message = getString(R.string.loading___)
                dialog = ProgressDialog.newInstance(message)
                dialog.setListener(object : ProgressDialogListener {
                    override fun onCancel() {
                        cancelTimetableSearchTask()
                    }
                })
                dialog.show(supportFragmentManager, "timetable_search")
            }

            override fun onSuccess(json: String) {
                // The company edits below go to the result of clone() rather than being made on
                // data.node directly.
                val node = data.node.clone()
                if (node.subNameContainsCompany()) {
                    node.company = arrayOf() // クリアしておく
                } else {
                    node.setNameFromCompany(applicationContext)
                }
                // Unlike the cancel and failure paths, success does not dismiss the dialog here;
                // it is handed to the parser together with the node and platform.
                TimetableJSONParse2(this@DirectionListActivity, dialog, node, platform)
                        .jsonParse(json)
            }

            override fun onCancelled() {
                dialog.dismiss()
            }

            override fun onFailed(code: Int) {
                dialog.dismiss()
                showErrorDialog(ErrorUtils.getErrorText(applicationContext, code))
            }
        }

        timetableSearchTask = JSONSearchTask(applicationContext, listener)

        timetableSearchTask?.let {

            val direction = data.direction
            // Station, line and direction each take only the first array element, or null when
            // that array is empty.
            val station = data.node.name.getOrNull(0)
            val line = direction.rosen.getOrNull(0)
            val dir = direction.node.getOrNull(0)

            val param = TimetableSearch.makeUrl(applicationContext, 0, station, line, dir)

            it.execute(param)
        }
    }

    /**
     * Called from the progress dialog's cancel; does nothing when no task has been started.
     */
    internal fun cancelTimetableSearchTask() {
        timetableSearchTask?.cancel(true)
    }

    /**
     * Skipped once the activity is finishing; commitAllowingStateLoss lets the dialog be added
     * even after the state has been saved.
     */
    internal fun showErrorDialog(message: String?) {
        if (isFinishing) {
            return
        }
        val fragment = ErrorDialogFragment()
        val bundle = Bundle().apply {
            putString("message", message)
        }
        fragment.arguments = bundle

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(fragment, null)
        transaction.commitAllowingStateLoss()
    }
}
