/*
 * Shows the account-change screen with a toolbar that acts as the action bar, and closes itself
 * when Up is pressed. onCreate sets the content view first, then calls setToolbar, then sets the
 * title, because the toolbar views can only be found once the layout exists.
 */
package jp.co.draralor.japantransit.account

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import jp.co.draralor.japantransit.R

/**
 * アカウント情報変更のWebView画面.
 *
 */
class AccountWebActivity : AppCompatActivity() {

    private lateinit var mToolbar: Toolbar
    private lateinit var mToolbarTitleTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_webview)
        setToolbar()
        setToolbarTitle("アカウント情報変更ページ")

    }

    //ツールバーの設定
    private fun setToolbar() {
        mToolbar = findViewById(R.id.toolbar)
        mToolbarTitleTv = mToolbar.findViewById(R.id.toolbar_title)
        setSupportActionBar(mToolbar)
        // The built-in title is hidden so that only the custom TextView shows a title.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
    }

    /**
     * タイトル テキストを変更
     *
     * @param title title
     */
    fun setToolbarTitle(title: String) {
        // Must be called after setToolbar, because before that the lateinit field is unset and
        // accessing it throws.
        mToolbarTitleTv.text = title
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
