/*
 * Hosts the ticket screens in one container under a custom toolbar. onCreate picks the first
 * fragment from the requestCode extra and pushes it onto the back stack. The toolbar Up button and
 * the back key both go through previousPage, which pops a fragment while more than one is stacked
 * and otherwise closes the activity.
 */
package jp.co.draralor.japantransit.maas

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import jp.co.draralor.japantransit.R

class MaaSTicketActivity : AppCompatActivity() {

    private lateinit var mToolbar: Toolbar
    private lateinit var mToolbarTitleTv: TextView

    /**
     * Values expected in the requestCode extra; only MY_TICKET_LIST and USED_TICKET_LIST open a
     * fragment here, so any other value, including the default 0, adds no fragment.
     */
    companion object {
        const val PURCHASE_TICKET_PAGE = 0
        const val TICKET_DETAIL_PAGE = 1
        const val MY_TICKET_LIST = 2
        const val USED_TICKET_LIST = 3
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maas_ticket)
        setToolbar()

        val request = intent.getIntExtra("requestCode", 0)
        // Skipped on recreation because the fragment manager restores its fragments and back stack
        // itself; adding again would stack a duplicate page.
        if (savedInstanceState == null) when(request){
            MY_TICKET_LIST -> {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                transaction.replace(R.id.container, MaaSMyTicketFragment.newInstance())
                transaction.addToBackStack(null)
                transaction.commit()
            }
            USED_TICKET_LIST -> {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                transaction.replace(R.id.container, MaaSUsedTicketFragment.newInstance())
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }
    }

    private fun setToolbar() {
        mToolbar = findViewById(R.id.toolbar)
        mToolbarTitleTv = mToolbar.findViewById(R.id.toolbar_title)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
    }

    /**
     * Needs setToolbar to have run first, since mToolbarTitleTv is lateinit and is only assigned
     * there.
     */
    fun setToolbarTitle(title:String){
        mToolbarTitleTv.text = title
    }

    private fun previousPage(){
        val fragmentManager = supportFragmentManager
        val count = fragmentManager.backStackEntryCount
        // The first fragment was itself added to the back stack, so a count of 1 means only the
        // start page is left; popping it would leave an empty container, so the activity finishes
        // instead.
        if (count > 1){
            fragmentManager.popBackStack()
        } else{
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                previousPage()
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onBackPressed() { previousPage() }


}
