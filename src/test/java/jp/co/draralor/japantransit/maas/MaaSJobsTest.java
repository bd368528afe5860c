package jp.co.draralor.japantransit.maas;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.draralor.japantransit.MainActivity;
import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tickets from My Page, the ticket top page and the ticket pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MaaSJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    @org.junit.Before
    public void newAccount() {
        TicketStore.newEid();
        TicketStore.signed();
    }

    @After
    public void clearTickets() throws Exception {
        // the tab fragments are shared by every main screen: the next test's main screen takes them over
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        TicketStore.tickets(new org.json.JSONObject[0]);
    }

    /** Starts the app from a link as the system does and returns the main screen it opens. */
    private MainActivity startFrom(String link) {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The href of the page's link whose text contains the given text (the page fetched as the WebView would). */
    static String link(String pageUrl, String text) throws Exception {
        String html;
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">([^<]*)</a>").matcher(html);
        while (m.find()) {
            if (m.group(2).contains(text)) return m.group(1).contains("://") ? m.group(1) : new URL(new URL(pageUrl), m.group(1)).toString();
        }
        throw new AssertionError("no link '" + text + "' in " + pageUrl + ":\n" + html);
    }

    /** Lets the looper and the background work run until the condition holds (at most ~15 s). */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A paid ticket set (a ride child and two facility children), a used ride ticket and an unpaid purchase. */
    static void storeTickets() throws Exception {
        JSONObject set = TicketStore.purchase("1001-1", "TKYPASS", true, "2099-12-31 23:59:59").put("child_tickets", new JSONArray()
                .put(new JSONObject().put("ticket_code", "1001-2").put("ticket_product_code", "TKYPASS-R").put("e_ticket_id", "E1001-2").put("activate_time", "-"))
                .put(new JSONObject().put("ticket_code", "1001-3").put("ticket_product_code", "TKYPASS-S").put("activate_time", "-"))
                .put(new JSONObject().put("ticket_code", "1001-4").put("ticket_product_code", "TKYPASS-S").put("activate_time", "-")));
        TicketStore.tickets(set,
                TicketStore.purchase("1002-1", "BUS1DAY", true, "2020-01-10 23:59:59").put("e_ticket_id", "E1002-1").put("activate_time", "2020-01-10 09:00:00"),
                TicketStore.purchase("1003-1", "BUS1DAY", false, "2099-12-31 23:59:59"));
    }

    /** My Page logged in, its ticket list filled from the stand-in. */
    private ListView myTickets() throws Exception {
        TicketStore.logIn();
        MainActivity main = startFrom("japantransit://ticket");
        ListView list = main.findViewById(R.id.tickets);
        waitFor(() -> list.getAdapter() != null && list.isShown());
        return list;
    }

    /** My Page lists the account's paid, valid tickets; the used one is behind the used-tickets link. */
    @Test
    public void myPageListsTheAccountsTicketsAndTheUsedOnes() throws Exception {
        storeTickets();
        ListView list = myTickets();
        assertNotNull("the ticket list is filled", list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1001-1", MaaS.INSTANCE.getMyTickets().get(0).getTicket_code());
        View used = list.getRootView().findViewById(R.id.used_tickets);
        waitFor(() -> used.getVisibility() == View.VISIBLE); // after the wallet sync
        assertEquals(View.VISIBLE, used.getVisibility());
        used.performClick();
        Intent usedScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(MaaSTicketActivity.class.getName(), usedScreen.getComponent().getClassName());
        MaaSTicketActivity activity = Robolectric.buildActivity(MaaSTicketActivity.class, usedScreen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView usedList = activity.findViewById(R.id.used_tickets);
        assertEquals(1, usedList.getAdapter().getCount());
    }

    /** The ticket set's page, opened from its row on My Page (layout zip fetched, unzipped and filled). */
    private ActivityController<MaaSWebActivity> openSet(ListView list) throws Exception {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("the ticket set's page opens", page[0]);
        assertEquals(MaaSWebActivity.class.getName(), page[0].getComponent().getClassName());
        return Robolectric.buildActivity(MaaSWebActivity.class, page[0]).setup();
    }

    /** A ticket set opens its page; its links open the shop list and the QR reader; cancel takes the fee and removes it. */
    @Test
    public void aTicketSetOpensItsPageShopListQrAndCancel() throws Exception {
        storeTickets();
        ActivityController<MaaSWebActivity> web = openSet(myTickets());
        String page = web.getIntent().getStringExtra("url");
        assertTrue(page, page.startsWith("file://") && page.contains("/L_TKYPASS/L_TKYPASS/top2.html?activated=false"));
        String top2 = page.substring("file://".length(), page.indexOf('?'));
        String html = TicketStore.read(java.nio.file.Paths.get(top2));
        assertTrue(html, html.contains("Tokyo Sightseeing Pass") && html.contains("Adult x 2"));

        assertTrue(tapLink(web.get(), "app://show_shop_list/L_TKYSHOP"));
        Intent shopList = shadowOf(app).getNextStartedActivity();
        assertEquals(MaaSShopListActivity.class.getName(), shopList.getComponent().getClassName());
        assertTrue(tapLink(web.get(), "app://read_qr/L_TKYSHOP"));
        assertEquals(MaaSQRActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a shop picked with location allowed but switched off keeps the ticket's usage log, without a place
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<MaaSShopListActivity> shops = Robolectric.buildActivity(MaaSShopListActivity.class, shopList).setup();
        String logs = jp.co.draralor.japantransit.Tool.P.getString(app, "PREF_KEY_MAAS_TICKET_USAGE_LOG");
        ((ListView) shops.get().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        assertTrue("one usage log more", jp.co.draralor.japantransit.Tool.P.getString(app, "PREF_KEY_MAAS_TICKET_USAGE_LOG").length() > logs.length());
        shadowOf(app).getNextStartedActivity(); // the shop's page
        shops.pause().stop().destroy();

        assertTrue(tapLink(web.get(), "app://cancel_purchase"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> MaaS.INSTANCE.getCollectedCancelFee() == 500);
        assertEquals(500, MaaS.INSTANCE.getCollectedCancelFee());
        assertEquals(2, TicketStore.tickets().length());
    }

    /** With no network a facility ticket's use is kept in the queue with its usage log; both are sent when the network is back. */
    @Test
    public void offlineUseIsQueuedAndSentLater() throws Exception {
        storeTickets();
        ListView list = myTickets();
        ActivityController<MaaSWebActivity> web = openSet(list);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        assertTrue(tapLink(web.get(), "app://show_shop_product/TKYPASS-S/SP2-1"));
        Intent shop = shadowOf(app).getNextStartedActivity();
        ActivityController<MaaSWebActivity> shopPage = Robolectric.buildActivity(MaaSWebActivity.class, shop).setup();
        assertTrue(tapLink(shopPage.get(), "app://try_activate/SP2-1"));
        waitFor(() -> !jp.co.draralor.japantransit.Tool.P.getString(app, "PREF_KEY_MAAS_ACTIVATE_TICKETS").isEmpty());
        Thread.sleep(300);
        String queue = jp.co.draralor.japantransit.Tool.P.getString(app, "PREF_KEY_MAAS_ACTIVATE_TICKETS");
        assertEquals("1001-3,", queue);
        assertFalse(jp.co.draralor.japantransit.Tool.P.getString(app, "PREF_KEY_MAAS_TICKET_USAGE_LOG").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        MaaS.INSTANCE.activateTickets(app);
        waitFor(() -> !"-".equals(TicketStore.tickets().optJSONObject(0).optJSONArray("child_tickets").optJSONObject(1).optString("activate_time", "-"))
                && "[]".equals(jp.co.draralor.japantransit.Tool.P.getString(app, "PREF_KEY_MAAS_TICKET_USAGE_LOG")));
        assertEquals("SP2-1", TicketStore.tickets().getJSONObject(0).getJSONArray("child_tickets").getJSONObject(1).getString("shop_product_code"));
        assertEquals("[]", jp.co.draralor.japantransit.Tool.P.getString(app, "PREF_KEY_MAAS_TICKET_USAGE_LOG"));
    }

    /** Hands a link of the page to the WebView's client, as a tap on it does. */
    static boolean tapLink(Activity web, String url) {
        WebView view = web.findViewById(R.id.web_view);
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** The top page's buy link offers log-in or sign-up, then opens the purchase page (unpaid) in the browser; its return link opens My Page. */
    @Test
    public void buyingGoesThroughTheBrowserAndBuysNothingUnpaid() throws Exception {
        MainActivity main = startFrom("japantransit://ticket");
        main.findViewById(R.id.purchase_ticket_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent top = shadowOf(app).getNextStartedActivity();
        assertEquals(MaaSWebActivity.class.getName(), top.getComponent().getClassName());
        String topUrl = top.getStringExtra("url");
        ActivityController<MaaSWebActivity> web = Robolectric.buildActivity(MaaSWebActivity.class, top).setup();
        String buy = link(topUrl, "Buy Tokyo Sightseeing Pass");
        assertTrue(buy, buy.startsWith("app://goto_purchase/TKYPASS/"));

        assertTrue(tapLink(web.get(), buy));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sign up", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Login", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.dismiss();

        TicketStore.logIn();
        assertTrue(tapLink(web.get(), buy));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String purchase = browser.getDataString();
        assertTrue(purchase, purchase.startsWith("https://ticket-api.example/jti/api/gotoPurchase?"));
        assertTrue(purchase, purchase.contains("eid=" + TicketStore.EID + "&ticket_product_code=TKYPASS"));

        String back = link(purchase, "Back to the app");
        assertEquals("japantransit://ticket", back);
        assertEquals(0, TicketStore.tickets().length());
        MainActivity myPage = startFrom(back);
        assertEquals(3, ((ViewPager) myPage.findViewById(R.id.view_pager)).getCurrentItem());
        // its ticket area logs the SDK in: wait until it leaves its loading page, so that no answer reaches the next test
        android.widget.ViewFlipper flipper = myPage.findViewById(R.id.tickets_flipper);
        waitFor(() -> flipper.getDisplayedChild() != 0);
        assertEquals(2, flipper.getDisplayedChild()); // logged in, no ticket yet
    }
}
