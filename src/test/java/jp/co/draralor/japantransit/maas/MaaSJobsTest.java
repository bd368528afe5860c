package jp.co.draralor.japantransit.maas;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tickets (J19-J22) from My Page, the ticket top page and the ticket pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MaaSJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearTickets() throws Exception {
        TicketStore.tickets();
    }

    /** Starts the app from a link as the system does and returns the main screen it opens. */
    private MainActivity startFrom(String link) {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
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

    /** Hands a link of the page to the WebView's client, as a tap on it does. */
    static boolean tapLink(Activity web, String url) {
        WebView view = web.findViewById(R.id.web_view);
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** J20: the top page's buy link offers log-in or sign-up, then opens the purchase page (unpaid) in the browser; its return link opens My Page. */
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
    }
}
