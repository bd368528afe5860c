/*
 * Shows the tickets that can be bought and records which ticket the user owns once a purchase
 * finishes. onCreate starts the billing service connection before it looks up the views. The
 * ticket list is filled only in onServiceConnected, once a binder exists, so the list stays empty
 * until then. Purchase results come back through onActivityResult, which saves the product ID
 * under "OwnTicketId", sets RESULT_OK and closes. The lock flag read during init decides both
 * whether the message is shown and whether the adapter's price buttons can start a purchase.
 */
package jp.co.draralor.japantransit.MyPage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.AutoTextSizeView;
import jp.co.draralor.japantransit.Tool.Logger;
import jp.co.draralor.japantransit.Tool.Preferences;
import jp.co.draralor.japantransit.Util.BillingUtil;
import jp.co.draralor.japantransit.Util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseTicketActivity extends AppCompatActivity {

    /**
     * Holds this activity itself, and is passed to BillingUtil, Preferences and the adapter.
     */
    private Context mContext;
    private Toolbar mToolbar;
    private AutoTextSizeView mMessageTv;
    private ListView mTicketDatasLv;

    /**
     * Is null until the service connects, and again after it disconnects; onDestroy checks it
     * before unbinding.
     */
    private IInAppBillingService mService;
    private ArrayList<TicketData> mTicketDatas;

    /**
     * Is read once at init. When true, the message is hidden and purchases are enabled.
     */
    private boolean mLockFlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_ticket);

        init();
        findViews();
        setToolbar();
    }

    // 初期化
    private void init() {
        mContext = this;
        // mServiceConn is an instance field, so it is already assigned when this runs; the
        // connection callbacks fill the list later.
        BillingUtil.initService(mContext, mServiceConn);
        // Must be read before findViews, which uses it for the message visibility.
        mLockFlg = Util.getLockFlg(mContext);    // モードチェック
    }

    // Viewの取得
    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        mMessageTv = findViewById(R.id.message);
        mMessageTv.setVisibility(mLockFlg ? View.GONE : View.VISIBLE);
        mTicketDatasLv = findViewById(R.id.ticket_list);
    }

    // ツールバーの処理
    private void setToolbar() {
        TextView titleText = mToolbar.findViewById(R.id.toolbar_title);
        titleText.setText(getString(R.string.purchase_ticket));
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title is shown in the toolbar's own TextView, so the default title is turned off to
        // avoid showing it twice.
        actionBar.setDisplayShowTitleEnabled(false);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intentDate) {
        super.onActivityResult(requestCode, resultCode, intentDate);

        // Only results with this request code are handled; any other result just goes to super.
        if (requestCode == 13571) {
            if (resultCode == Activity.RESULT_OK) {
                String data = intentDate.getStringExtra("INAPP_PURCHASE_DATA");
                if (data != null) {  // チケット購入時
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String ownTicketID = jsonObject.getString("productId");
                        // This is the same key and path as the promotion-code branch below, so
                        // callers read the owned ticket the same way for both.
                        new Preferences(mContext).onSavePreference("OwnTicketId", ownTicketID);
                        Logger.d("購入しました。");
                        setResult(RESULT_OK);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {            // プロモーションコードの入力時
                    // Asks the billing service which ticket is owned, because no purchase data
                    // comes back in this case.
                    String ownTicketID = jp.co.draralor.japantransit.Util.BillingUtil.getOwnTicketId(mContext, mService);
                    // If no owned ticket is found, nothing is saved and the screen stays open so
                    // the user can try again.
                    if (ownTicketID != null) {
                        new Preferences(mContext).onSavePreference("OwnTicketId", ownTicketID);
                        Logger.d("プロモーションコードで購入しました。");
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            } else {
                // A cancelled or failed result is only logged; the result code is not set and the
                // activity stays open.
                Logger.d("課金に失敗しました。");
            }
        }
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName components, IBinder binder) {
            mService = IInAppBillingService.Stub.asInterface(binder);
            mTicketDatas = BillingUtil.getTicketDatas(mContext, mService);
            // Sorts by ticket length in days, shortest first. A null or empty list is left
            // unsorted.
            if (mTicketDatas != null && mTicketDatas.size() > 0) Collections.sort(mTicketDatas, new TicketDataComparator());
            // The adapter gets the same list and service reference, and the price buttons use that
            // service for purchases.
            mTicketDatasLv.setAdapter(new TicketDatasListAdapter(mContext, mService, mTicketDatas, mLockFlg));
        }

        @Override
        public void onServiceDisconnected(ComponentName components) {
            // Clearing this also means onDestroy will skip unbindService.
            mService = null;
        }
    };

    // 戻るボタンの処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // This finishes without calling setResult, so the caller receives the default canceled
            // result.
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    // Android版戻るボタンの処理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly. Any other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds only while a service is held; after a disconnect or a connection that never
        // happened, unbinding is skipped.
        if (mService != null) unbindService(mServiceConn);
    }

}
