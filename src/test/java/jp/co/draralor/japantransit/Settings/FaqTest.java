package jp.co.draralor.japantransit.Settings;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.co.draralor.japantransit.R;
import jp.co.draralor.japantransit.Settings.FAQ.FAQXMLData;
import jp.co.draralor.japantransit.Settings.FAQ.FaqUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FAQ pages from the stand-in's XML; the parsing rules; a page the server does not give shows the error. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    /** The shown text view with that text, or null. */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void tapCard(FAQActivity faq, String text) {
        View card = find(faq.findViewById(R.id.container), text);
        assertNotNull(text, card);
        ((View) card.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(FAQActivity faq) {
        return ((TextView) faq.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void categoriesAndDocumentsOpenAndGoBack() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FAQ", title(faq));
        assertNotNull(find(faq.findViewById(R.id.container), "Tickets"));
        tapCard(faq, "Route search");
        assertEquals("Route search", title(faq));
        tapCard(faq, "How do I search for a route to a spot?");
        assertNotNull(find(faq.findViewById(R.id.container), "Open the Spots tab and tap a spot.\nThe Route tab opens with the spot as the arrival."));
        assertNotNull("link card", find(faq.findViewById(R.id.container), "Open the support site"));
        faq.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(faq.findViewById(R.id.container), "Can I save my search history?"));
        faq.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FAQ", title(faq));
        faq.onBackPressed();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void parsesSubtitlesCardsAnswersAndLinksAndRejectsBrokenXml() {
        String xml = "<dictionary><title>T</title><subtitle>S1</subtitle><category directory=\"d1\">C1</category>"
                + "<subtitle>S2</subtitle><document file=\"f1\">D1</document><document file=\"f2\">D2</document>"
                + "<question>Q</question><answer>A<br/>B</answer><mailTitle>M</mailTitle>"
                + "<link_caption>LC</link_caption><link_message>LM</link_message><link_address>https://x.example/</link_address></dictionary>";
        List<FAQXMLData> datas = FaqUtil.parseFaqXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        FAQXMLData data = datas.get(0);
        assertEquals("T", data.getTitle());
        assertEquals(2, data.getSubTitles().size());
        assertEquals("d1", data.getSubTitles().get(0).getCategories().get(0).getDirectory());
        assertEquals("C1", data.getSubTitles().get(0).getCategories().get(0).getCategory());
        assertEquals("f2", data.getSubTitles().get(1).getDocuments().get(1).getFile());
        assertEquals("A\nB", data.getAnswer());
        assertEquals("M", data.getMailTitle());
        assertEquals("https://x.example/", data.getLinkAddress());
        assertNull(FaqUtil.parseFaqXml(new ByteArrayInputStream("<answer>A</answer>".getBytes(StandardCharsets.UTF_8))));
        assertEquals("r/d/index.xml", FaqUtil.getXmlUrl("r", "d", null));
        assertEquals("r/d/f.xml", FaqUtil.getXmlUrl("r", "d", "f"));
    }

    @Test
    public void aPageTheServerDoesNotGiveShowsTheError() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        faq.setCurrentDirectory("no-such-directory");
        faq.nextPage();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Could not obtain information.", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("FAQ", title(faq));
    }
}
