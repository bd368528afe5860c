package jp.co.draralor.japantransit.Settings;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import jp.co.draralor.japantransit.R;
import start.Start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Each rules card opens its page screen, which loads the page from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Web.class)
public class RulesTest {
    @Test
    public void eachCardOpensItsPage() {
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
        LinearLayout cards = rules.findViewById(R.id.rules_layout);
        String root = "https://touch.transit.example/android/japantransit/en/";
        String[][] expected = {{"Terms of use", "terms"}, {"Privacy policy", "privacy"},
                {"Act on specified commercial transactions", "asct"}, {"Licenses", "licenses"}};
        assertEquals(expected.length, cards.getChildCount());
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < expected.length; i++) {
            View card = cards.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) card.findViewById(R.id.card_title)).getText().toString());
            card.findViewById(R.id.card).performClick();
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(RulesWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(root + expected[i][1] + ".html", page.getStringExtra("url"));

            RulesWebViewActivity shown = Robolectric.buildActivity(RulesWebViewActivity.class, page).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i][0], ((TextView) shown.findViewById(R.id.toolbar_title)).getText().toString());
            Start.Web web = Shadow.extract((WebView) shown.findViewById(R.id.web_view));
            assertEquals(root + expected[i][1] + ".html", web.page());
        }
    }
}
