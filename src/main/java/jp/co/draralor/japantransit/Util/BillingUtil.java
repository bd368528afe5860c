/*
 * Wraps the Play in-app billing service: initService binds to it, and the caller's
 * ServiceConnection receives the IInAppBillingService that every other method takes as mService.
 * Each call uses billing API version 3, the inapp item type and the context's package name. The
 * methods list owned purchases, look up price details for three fixed product IDs, start the
 * purchase screen and consume the first owned purchase. Failures are caught and turned into an
 * empty list, null or -1 instead of being thrown to the caller.
 */
package jp.co.draralor.japantransit.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import jp.co.draralor.japantransit.MyPage.TicketData;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Tool.Logger;

import org.json.JSONObject;

public class BillingUtil {
    //パラメータ定義
    public static final String INAPP = "inapp";
    /**
     * Keys of the Bundles returned by the billing service; PRODUCT_ID through PURCHASE_TOKEN are
     * keys inside the JSON strings those Bundles carry.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String PRODUCT_ID = "productId";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String PRICE = "price";
    public static final String PURCHASE_TOKEN = "purchaseToken";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";

    /**
     * 課金サーバーへの接続
     */
    public static void initService(final Context context, final ServiceConnection connection) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which Android requires for binding to a
        // service; BIND_AUTO_CREATE starts the service while the binding exists.
        intent.setPackage("com.android.vending");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 購入済みチケットID取得
     */
    public static ArrayList<String> getOwnTicketList(final Context context, final IInAppBillingService mService) {
        ArrayList<String> purchaseItems = new ArrayList<>();
        try {
            Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), INAPP, null);
            // A response code other than 0 leaves the empty list, and an exception from the
            // service is printed and also yields the empty list.
            if (ownedItems.getInt(RESPONSE_CODE) == 0) {
                // This list holds only product ID strings, unlike the JSON purchase records used
                // by useTicket, getOwnTicketId and restore.
                purchaseItems = ownedItems.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (String purchaseItem : purchaseItems) {
            Logger.d(purchaseItem);
        }

        return purchaseItems;
    }

    /**
     * アイテムIDからチケット詳細情報を取得
     */
    public static ArrayList<TicketData> getTicketDatas(final Context context, final IInAppBillingService mService) {
        ArrayList<TicketData> ticketDatas = new ArrayList<>();
        try {
            try {
                ArrayList<String> itemList = new ArrayList<>();
                itemList.add("jp.co.draralor.japantransitplanner.7days");
                itemList.add("jp.co.draralor.japantransitplanner.15days");
                itemList.add("jp.co.draralor.japantransitplanner.30days");

                Bundle queryData = new Bundle();
                queryData.putStringArrayList(ITEM_ID_LIST, itemList);
                // Details are asked for only the three product IDs above; one call returns them
                // all in DETAILS_LIST as JSON strings.
                Bundle queryDetails = mService.getSkuDetails(3, context.getPackageName(), INAPP, queryData);

                if (queryDetails.getInt(RESPONSE_CODE) == 0) {
                    for (String detail : queryDetails.getStringArrayList(DETAILS_LIST)) {
                        JSONObject jsonObject = new JSONObject(detail);
                        TicketData data = new TicketData();
                        data.setItemId(jsonObject.getString(PRODUCT_ID));
                        // Title and description come from localized string resources rather than
                        // from the JSON; a product ID other than the three keeps no title or
                        // description.
                        switch (data.getItemId()) {
                            case "jp.co.draralor.japantransitplanner.7days":
                                data.setTitle(context.getString(R.string._7_day_plan));
                                data.setDescription(context.getString(R.string.get_premium_mode_for_7_days_));
                                break;
                            case "jp.co.draralor.japantransitplanner.15days":
                                data.setTitle(context.getString(R.string._15_day_plan));
                                data.setDescription(context.getString(R.string.get_premium_mode_for_15_days_));
                                break;
                            case "jp.co.draralor.japantransitplanner.30days":
                                data.setTitle(context.getString(R.string._30_day_plan));
                                data.setDescription(context.getString(R.string.get_premium_mode_for_30_days_));
                                break;
                        }
                        // The price string is taken as the service formats it, with currency sign
                        // included.
                        data.setPrice(jsonObject.getString(PRICE));
                        ticketDatas.add(data);
                    }
                }
            } catch (Exception e) {
                // A bad JSON entry stops the loop, but tickets already added are still returned.
                e.printStackTrace();
            }
        } catch (Throwable t) {
            //例外は無視
        }

        return ticketDatas;
    }

    /**
     * チケット購入画面を起動
     */
    public static void buyTicket(Context context, final IInAppBillingService mService, String sku) {
        try {
            // The context must be an Activity for the cast below; the developer payload is left
            // empty.
            Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(), sku, INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == 0) {
                // The purchase screen's outcome returns to that Activity's onActivityResult with
                // request code 13571, so the handler must check for that same number.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
                ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender()
                        , 13571, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保有チケットを消費する
     */
    public static int useTicket(Context context, final IInAppBillingService mService) {
        // Result codes: 0 when the purchase was consumed, 1 when consumePurchase returns a nonzero
        // code, -1 when any step throws.
        int result = 0;
        try {
            try {
                ArrayList<String> purchaseItems = new ArrayList<>();
                Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), INAPP, null);
                if (ownedItems.getInt(RESPONSE_CODE) == 0) {
                    purchaseItems = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                }
                // Only the first owned purchase is consumed; with no purchases get(0) throws and
                // the result becomes -1.
                JSONObject purchaseData = new JSONObject(purchaseItems.get(0));
                String productId = purchaseData.getString(PRODUCT_ID);
                String purchaseToken = purchaseData.getString(PURCHASE_TOKEN);
                //チケット消費
                if (mService.consumePurchase(3, context.getPackageName(), purchaseToken) == 0) {
                    Logger.d(productId + "を消費しました。");
                    result = 0;
                } else {
                    result = 1;
                }
            } catch (Exception e) {
                result = -1;
                e.printStackTrace();
            }
        } catch (Throwable t) {
            //例外は無視
            result = 0;
        }
        return result;
    }

    /**
     * サービス起動確認
     */
    public static void isRunning(final Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Logs the package and short class name of up to 100 running services; nothing is
        // returned.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(100);
        if (runningServices == null) {
            return;
        }
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            Logger.d(service.service.getPackageName());
            Logger.d(service.service.getShortClassName());
        }
    }

    /**
     * 保有チケットIDを取得
     */
    public static String getOwnTicketId(Context context, final IInAppBillingService mService) {
        String productId = null;
        try {
            ArrayList<String> purchaseItems = new ArrayList<>();
            Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), INAPP, null);
            if (ownedItems.getInt(RESPONSE_CODE) == 0) {
                purchaseItems = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            }
            // Returns the product ID of the first owned purchase, or null when there is none or
            // the service call fails.
            JSONObject purchaseData = new JSONObject(purchaseItems.get(0));
            productId = purchaseData.getString(PRODUCT_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return productId;
    }

    /**
     * データ復元
     */
    public static String restore(Context context, final IInAppBillingService mService) {
        try {
            ArrayList<String> purchaseItems = new ArrayList<>();
            Bundle ownedItems = mService.getPurchases(3, context.getPackageName(), INAPP, null);
            if (ownedItems.getInt(RESPONSE_CODE) == 0) {
                purchaseItems = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            }
            // Returns the raw JSON purchase record of the first owned purchase; an empty list
            // throws on get(0) and the catch turns that into null.
            return purchaseItems.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getDays(String id) {
        // Strips the fixed prefix and the word days, e.g. the 15days ID becomes 15; any other
        // leftover text makes Integer.valueOf throw NumberFormatException.
        String str = id.replace("jp.co.draralor.japantransitplanner.", "");
        str = str.replace("days", "");
        return Integer.valueOf(str);
    }
}
