/*
 * Shows the bus poles of a stop, taken from the launching intent, and routes a tap on one to
 * either a timetable search or a direction list. onCreate copies the serialized pole list into
 * busPoleList, keeping only entries with bus routes, and the list view's adapter is then built on
 * that same list. A pole with exactly one route and one direction starts a JSONSearchTask whose
 * result goes to TimetableJSONParse2. Any other pole with routes opens DirectionListActivity. Load
 * failures and empty poles are reported through ErrorDialogFragment.
 */
package jp.co.draralor.japantransit.Timetable.buspole

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import java.util.ArrayList

import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.Timetable.JSON.TimetableJSONParse2
import jp.co.draralor.japantransit.Timetable.direction.DirectionListActivity
import jp.co.draralor.japantransit.Tool.error.ErrorDialogFragment
import jp.co.draralor.japantransit.Tool.view.ProgressDialog
import jp.co.draralor.japantransit.Tool.view.ProgressDialogListener
import jp.co.draralor.japantransit.api.JSONSearchTask
import jp.co.draralor.japantransit.api.getpolelist.PoleListSearchData
import jp.co.draralor.japantransit.api.timetable2.TimetableSearch
import jp.co.draralor.japantransit.common.ErrorUtils

class BusPoleListActivity : AppCompatActivity() {

    /**
     * Stop name from the intent, kept for building the title passed on to DirectionListActivity.
     */
    private var name: String = ""
    /**
     * Filtered poles, shared by reference with the list adapter and the click handler.
     */
    private var busPoleList = ArrayList<PoleListSearchData.Result>()
    private var timetableSearchTask: JSONSearchTask? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timetable_bus_pole)

        // Extras are read before setBusPoleListView so the adapter is created on an already filled
        // list.
        intent.extras?.run {
            if (containsKey("name")) setNameTextView(getString("name"))
            if (containsKey("list")) {
                val list = getSerializable("list") as? ArrayList<PoleListSearchData.Result>
                setBusPoleListFromSearchResults(list)
            }
        }

        setToolbar()
        setBusPoleListView()
    }

    private fun setBusPoleListFromSearchResults(list: ArrayList<PoleListSearchData.Result>?) {
        // A missing or wrongly typed "list" extra leaves busPoleList empty.
        list ?: return

        for (result in list) {
            if (result.hasBusRoutes()) busPoleList.add(result)
        }
    }

    private fun setToolbar() {
        // The custom title TextView carries the title, so the action bar's own title is hidden
        // below.
        val toolbar = findViewById<TextView?>(R.id.toolbar_title)!!
        toolbar.text = getString(R.string.select_bus_stand)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    private fun setNameTextView(_name: String?) {
        _name ?: return

        name = _name
        findViewById<TextView>(R.id.name).text = name
    }

    private fun setBusPoleListView() {
        findViewById<ListView>(R.id.bus_pole_list).run {
            val adapter = BusPoleListAdapter(applicationContext, 0, busPoleList)
            this.adapter = adapter
            onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Guards against a position past the end of busPoleList.
                    if (busPoleList.size <= position) return

                    val data = busPoleList[position]
                    // A single route with a single direction goes straight to the timetable
                    if (data.numberOfBusRoutes() == 0) {
                        showErrorDialog(getString(R.string.could_not_obtain_information_))
                    } else if (data.numberOfBusRoutes() == 1
                        && data.bus_routes[0].numberOfDirections() == 1
                    ) {
                        startTimetableSearchTask(data)
                    } else {
                        showDirectionListActivity(data)
                    }
                }
            }
        }
    }

    private fun startTimetableSearchTask(data: PoleListSearchData.Result) {
        // The progress dialog is created in onPreExecute, so onCancelled and onFailed depend on
        // that callback having run first.
        timetableSearchTask = JSONSearchTask(applicationContext, object : JSONSearchTask.Listener {
            private lateinit var dialog: ProgressDialog

            override fun onPreExecute() {
                dialog = ProgressDialog.newInstance(getString(R.string.loading___))
                dialog.run {
                    setListener(object : ProgressDialogListener {
                        override fun onCancel() {
                            // Cancelling the progress dialog cancels the running search, which
                            // then reports through onCancelled.
                            cancelTimetableSearchTask()
                        }
                    })
                    show(supportFragmentManager, "timetable_search")
                }
            }

            override fun onCancelled() {
                dialog.dismiss()
            }

            override fun onFailed(code: Int) {
                dialog.dismiss()
                showErrorDialog(ErrorUtils.getErrorText(applicationContext, code))
            }

            override fun onSuccess(json: String) {
                val busRoute = data.bus_routes[0]
                val node = busRoute.toNode()
                val pole = data.pole
                // The still-open progress dialog is handed to the parser together with the first
                // route's node and the pole.
                TimetableJSONParse2(this@BusPoleListActivity, dialog, node, pole).jsonParse(json)
            }
        })

        // The query uses the first route's first direction; getOrNull passes null to makeUrl when
        // the from, rosen or dir list is empty.
        timetableSearchTask?.run {
            val busRoute = data.bus_routes[0]
            val direction = busRoute.direction[0]
            val station = direction.from.getOrNull(0)
            val line = direction.rosen.getOrNull(0)
            val dir = direction.dir.getOrNull(0)
            val uri = TimetableSearch.makeUrl(applicationContext, 0, station, line, dir)
            execute(uri)
        }
    }

    /**
     * Also called from the progress dialog's cancel listener; does nothing if no search was
     * started.
     */
    internal fun cancelTimetableSearchTask() {
        timetableSearchTask?.cancel(true)
    }

    private fun showDirectionListActivity(data: PoleListSearchData.Result) {
        val intent = Intent(this, DirectionListActivity::class.java)
        // The title joins the stop name and the first pole entry, so "Station A" with pole "2"
        // becomes "Station A (2)".
        intent.putExtra("name", name + " (" + data.pole[0] + ")")
        intent.putExtra("platform", data.pole)
        intent.putExtra("list", data.toDirectionSearchResults())
        startActivity(intent)
    }

    internal fun showErrorDialog(message: String) {
        // No dialog is added while the activity is finishing.
        if (isFinishing) return
        val dialog = ErrorDialogFragment()
        val arguments = Bundle()
        arguments.putString("message", message)
        dialog.arguments = arguments

        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, though it may then be lost on restore.
        supportFragmentManager.beginTransaction()?.run {
            add(dialog, null)
            commitAllowingStateLoss()
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button closes this screen instead of navigating to a parent activity.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

}
