/*
 * Hosts the account screens in one container under a toolbar whose title is a separate TextView,
 * which fragments set through setToolbarTitle. On start it reads the requestCode extra. For
 * LOGIN_AND_REGISTER it stacks AccountLoginAndRegisterFragment with the target_code extra, and any
 * other code leaves the container empty. The toolbar up button and the system back key both go
 * through previousPage.
 */
package jp.co.draralor.japantransit.account

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import jp.co.draralor.japantransit.R
import jp.co.draralor.japantransit.account.register.AccountRegisterPasswordFragment

class AccountActivity : AppCompatActivity() {
    /**
     * Codes shared by the requestCode extra, the target_code extra and the fragment's panel
     * switching; LOGIN and SIGN_UP name the panel to open.
     */
    companion object {
        const val LOGIN_AND_REGISTER = 0
        const val LOGIN = 1
        const val SIGN_UP = 2
    }

    // view
    private lateinit var mToolbar: Toolbar
    private lateinit var mToolbarTitleTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        // toolbar
        setToolbar()

        // Asks for the keyboard on start; AccountLoginAndRegisterFragment sets it back to hidden
        // in its own onCreate.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        // Fragment表示
        val requestCode = intent.getIntExtra("requestCode", LOGIN_AND_REGISTER)
        when (requestCode) {
            LOGIN_AND_REGISTER -> {
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()

                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                fragmentTransaction.replace(R.id.container,
                        AccountLoginAndRegisterFragment.newInstance(intent.getIntExtra("target_code", LOGIN)))
                // The first page goes on the back stack too, so with only it shown
                // backStackEntryCount is 1, which previousPage treats as the last page.
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
        }
    }

    private fun setToolbar() {
        mToolbar = findViewById(R.id.toolbar)
        mToolbarTitleTv = mToolbar.findViewById(R.id.toolbar_title)

        setSupportActionBar(mToolbar)
        // The built-in title is turned off so only mToolbarTitleTv shows one; the !! holds because
        // setSupportActionBar ran just above.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
    }

    fun setToolbarTitle(title: String) {
        mToolbarTitleTv.text = title
    }

    /**
     * Only the first fragment in the manager's list is checked: a password registration page asks
     * before closing, other pages pop while more than one entry is stacked, and the last page
     * finishes instead of popping to an empty container.
     */
    fun previousPage() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.fragments[0] is AccountRegisterPasswordFragment) {
            val builder = AlertDialog.Builder(this@AccountActivity)
            builder.setMessage(getString(R.string.you_don_t_finish_your_registration__do_you_want_to_exit_))
            builder.setNegativeButton(getString(R.string.cancel), null)
            builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                finish()
            }
            builder.show()

        } else if (fragmentManager.backStackEntryCount > 1) {
            fragmentManager.popBackStack()

        } else {
            finish()
        }
    }

    /**
     * 戻るボタン
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            previousPage()
            true

        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * 戻るボタン
     */
    override fun onBackPressed() {
        previousPage()
    }
}
