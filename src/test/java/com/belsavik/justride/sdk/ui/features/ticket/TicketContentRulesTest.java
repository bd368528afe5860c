/*
 * Checks three behaviours on a Robolectric device with native graphics. The content renderer fills
 * a template's tokens from a ticket. A QR code made by EncodeBarcodeJob decodes back to its
 * payload. The barcode use case refuses a ticket when the bundled SDK configuration grants no
 * validation entitlement.
 */
package com.belsavik.justride.sdk.ui.features.ticket;

import android.app.Application;
import android.graphics.Bitmap;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.helpers.PriceFormatter;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.barcode.EncodeBarcodeJob;
import com.belsavik.justride.sdk.jobs.barcode.GetBarcodeGeneratorUseCase;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.BarcodeFormat;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Template rendering of the ticket screen's content, barcode encoding, and the entitlement gate before the barcode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketContentRulesTest {
    @Test
    public void templateTokensTakeTheTicketsValues() {
        // Gson builds the ticket. 1798675200000 ms is 2026-12-31 00:00 UTC, which the formatter
        // below prints for {{validTo}}.
        Ticket ticket = new Gson().fromJson("{\"id\":\"E-9\",\"productName\":\"Metro pass\",\"fareType\":\"Adult\","
                + "\"validityPeriod\":{\"validToTimestamp\":1798675200000},\"price\":{\"amount\":600,\"currencyCode\":\"JPY\"},"
                + "\"activationDetails\":{\"maxActivations\":2},\"route\":{\"originStation\":{\"name\":\"Tokyo\",\"shortName\":\"TYO\"},"
                + "\"destinationStation\":{\"name\":\"Ueno\",\"shortName\":\"UEN\"},\"availableViaStations\":[]}}", Ticket.class);
        // UTC is fixed so the expected date holds on a machine in any time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Locale locale = Locale.getDefault();
        // Under the Japanese default locale, 600 JPY renders as ￥600. The previous default is
        // restored in finally so later tests keep their locale.
        Locale.setDefault(Locale.JAPAN);
        String out;
        try {
            // Tokens with nothing to show render as empty text: the empty via list leaves via[]
            // and the absent validFrom adds nothing after x2. Markup passes through unchanged,
            // originStationShort takes the short name and eTicketNumber takes the id.
            out = new ConfigurableContentRenderer.Factory(new PriceFormatter()).create(format).renderContent(
                    "<b>{{productName}}</b> {{fareType}} {{price}} until {{validTo}} {{originStationShort}}-{{destinationStation}}"
                            + " via[{{viaStation}}] #{{eTicketNumber}} x{{maxActivations}}{{validFrom}}", ticket);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("<b>Metro pass</b> Adult ￥600 until 2026-12-31 00:00 TYO-Ueno via[] #E-9 x2", out);
    }

    @Test
    public void barcodeEncodesThePayloadAndWaitsForTheEntitlement() throws Exception {
        JobResult<Bitmap> qr = new EncodeBarcodeJob().encodeBarcode("E-9:T-9", BarcodeFormat.QR, 250);
        Bitmap b = qr.getSuccess();
        assertTrue(b.getWidth() <= 250 && b.getWidth() == b.getHeight());
        // The bitmap is copied onto a white canvas 40 px wider, with 20 px on each side, which
        // gives the reader a margin. For a 250 px code, w is 290 and row 0 starts at index
        // 20*290+20 = 5820.
        int w = b.getWidth() + 40;
        int[] pixels = new int[w * w];
        Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < b.getHeight(); y++) {
            b.getPixels(pixels, (y + 20) * w + 20, w, 0, y, b.getWidth(), 1);
        }
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, w, pixels)))).getText();
        assertEquals("E-9:T-9", read);

        Application app = RuntimeEnvironment.getApplication();
        AndroidJustRideSdk sdk = AndroidJustRideSdk.builder().application(app)
                .configuration(app.getAssets().open("justride-configuration.json")).build();
        // The SDK is built from the app's configuration asset, and the use case for ticket E-9
        // must fail with CODE_NO_ENTITLEMENT instead of returning a generator.
        JobResult<?> gate = sdk.getServiceLocator().get(GetBarcodeGeneratorUseCase.Factory.class).create("E-9").execute();
        assertEquals("the shipped configuration has no ticket-validation entitlement",
                TicketValidationError.CODE_NO_ENTITLEMENT, gate.getFailure().getCode());
    }
}
