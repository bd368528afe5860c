/*
 * Runs when its broadcast arrives and binds the in-app billing service. Once connected, it asks
 * BillingUtil for an owned, unconsumed ticket id, stores it under the OwnTicketId preference when
 * one is found, and then unbinds.
 */
package jp.co.draralor.japantransit.MyPage;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Util.BillingUtil;

public class PromoReceiver extends BroadcastReceiver {

    private IInAppBillingService mService;
    
    private ServiceConnection mServiceConn;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("PromoReceiver.onReceiver()");

        // A new connection is made for each broadcast. The callback captures context, so the
        // preference write and the unbind happen after onReceive has already returned.
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // The service is queried once bound (binding is asynchronous).
                String ownTicketId = BillingUtil.getOwnTicketId(context, mService);

                Logger.d("ownTicketId", "" + ownTicketId);

                // A null id leaves any previously stored OwnTicketId untouched.
                if (ownTicketId != null) {
                    Preferences prefs = new Preferences(context);
                    prefs.onSavePreference("OwnTicketId", ownTicketId);
                }

                if (mService != null) {
                    context.unbindService(mServiceConn);
                }
            }
        };

        BillingUtil.initService(context, mServiceConn);
    }
}
