/*
 * Re-login begins with a logout, and its listener logs back in afterwards.
 */
package jp.co.draralor.japantransit.maas

import jp.co.draralor.mobiletickets.JMTSDK

internal fun reLogin(fragment: MaaSMyTicketFragment, deviceSwitch: Boolean) {
    JMTSDK.logout(ReLoginLogoutListener(fragment, deviceSwitch))
}
