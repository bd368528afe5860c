package jp.co.draralor.japantransit.maas

import android.content.DialogInterface

import jp.co.draralor.japantransit.account.AccountActivity

/**
 * Opens the account screen on its sign-up panel (target_code SIGN_UP). The result returns to the activity's
 * onActivityResult under request code 0.
 */
internal class AccountSignUpListener(private val client: MaaSWebActivity.MaaSWebClient) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        client.activity.run {
            startActivityForResult(android.content.Intent(mContext, AccountActivity::class.java).apply {
                putExtra("target_code", AccountActivity.SIGN_UP)
            }, 0)
        }
    }
}
