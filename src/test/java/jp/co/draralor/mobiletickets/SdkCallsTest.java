/*
 * Checks the SDK calls behind the JMTSDK wrapper, and the raw AndroidJustRideSdk purchase use
 * cases, against the SDK backend's data. A single sequential test runs every step on one logged-in
 * session, so the order of the steps matters. Wrapper calls are awaited with SdkTestSupport.await,
 * and raw use cases with the local call helper. Both poll until a callback stores a result. The
 * test syncs the wallet, reads the ticket id through MaaS, activates the ticket, and checks the
 * activation in tickets.json. It then tries a declined purchase and an order ending in a declined
 * saved-card payment, reads the stored-value balance, and finally ends the session with an expired
 * token.
 */
package jp.co.draralor.mobiletickets;

import android.app.Application;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.UseCaseCallback;
import com.belsavik.justride.sdk.models.purchase.FinalisedOrder;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.draralor.japantransit.maas.MaaS;
import jp.co.draralor.mobiletickets.error.JMTError;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static jp.co.draralor.mobiletickets.SdkTestSupport.await;
import static jp.co.draralor.mobiletickets.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The SDK calls behind the wrapper against the SDK backend: ticket summaries and activation, the purchase
 * (declined: unpaid), payment options, saved-card payment, stored value, and the session token check.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    /**
     * Passes a callback to the given call and polls until the callback has stored a result. Errors
     * come back as their description string, so callers cast the result only where they expect
     * success.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object call(java.util.function.Consumer<UseCaseCallback> call) throws Exception {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but may change an array's contents.
        final Object[] result = {null};
        call.accept(new UseCaseCallback<Object>() {
            @Override
            public void onResponse(Object response) {
                // A null response becomes "done" so that the non-null polling condition still
                // ends.
                result[0] = response == null ? "done" : response;
            }

            @Override
            public void onError(com.belsavik.justride.sdk.error.Error error) {
                result[0] = error.getRecursiveErrorDescription();
            }
        });
        waitFor("the SDK's answer", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void ticketsActivationPurchaseAndSession() throws Exception {
        String eid = SdkTestSupport.newEid();
        SdkTestSupport.addUser(eid, eid + "@example.com");
        // A paid ticket, code "A" plus the account id, not yet activated ("-"). The last argument,
        // 86,400,000 ms, is 24 hours.
        SdkTestSupport.addPaidTicket(eid, "A" + eid, "Metro 24-hour ticket", "-", 86_400_000L);
        Application app = SdkTestSupport.logInApp(eid);
        SdkTestSupport.logInSdk(app, eid);
        // A successful sync answers null.
        assertEquals(null, await(JMTSDK::syncWallet));

        // The expected e-ticket id is "E-" plus the ticket code, for example "E-A812345678".
        String id = "E-A" + eid;
        // the app's ticket id call waits for the SDK's answer (delivered on the main thread, so asked from another)
        Future<Object> ticketId = Executors.newSingleThreadExecutor().submit(() ->
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> MaaS.INSTANCE.getTicketId(cont)));
        // get() is only called once the future is done, so the test thread is not blocked while
        // the answer is pending.
        waitFor("the ticket id", ticketId::isDone);
        assertEquals(id, ticketId.get());
        assertTrue(await(l -> JMTSDK.getTicketValidTo(id, l)) instanceof Date);
        assertEquals(Boolean.TRUE, await(l -> JMTSDK.activateTicket(id, l)));
        Date first = (Date) await(l -> JMTSDK.getTicketFirstActivation(id, l));
        // The first activation time must lie within a minute of now.
        assertTrue(Math.abs(first.getTime() - System.currentTimeMillis()) < 60_000);
        // (?s) lets . cross newlines, and [^}]* keeps the match inside the ticket's own object.
        // The activate_time must therefore start with "20", a date, and no longer be "-".
        assertTrue(new String(Files.readAllBytes(new java.io.File(SdkTestSupport.DATA, "tickets.json").toPath()))
                .matches("(?s).*\"e_ticket_id\":\"" + id + "\"[^}]*\"activate_time\":\"20.*"));
        assertEquals("an active ticket is not activated again", Boolean.FALSE, await(l -> JMTSDK.activateTicket(id, l)));

        // The wrapper's test purchase is expected to fail as a JUSTRIDE_ERROR whose description
        // starts with the declined payment text.
        JMTError declined = (JMTError) await(JMTSDK::purchaseTest);
        assertEquals(JMTError.JUSTRIDE_ERROR, declined.code);
        assertTrue(declined.description, declined.description.startsWith("purchase 5: Payment declined"));

        AndroidJustRideSdk sdk = AndroidJustRideSdk.getInstance(null);
        // Each step feeds its result to the next: an empty order, then 2 of the first available
        // product, then the finalised order.
        OrderSummary order = (OrderSummary) call(c -> sdk.getPurchaseUseCases().createOrder(Collections.emptyList(), c));
        OrderSummary filled = (OrderSummary) call(c -> sdk.getPurchaseUseCases()
                .addProductToOrder(order, order.getAvailableProducts().get(0), 2, c));
        FinalisedOrder finalised = (FinalisedOrder) call(c -> sdk.getPurchaseUseCases().finaliseOrder(filled, c));
        // Card and stored value must both be offered, in this order.
        assertEquals("[CARD, SVA]", finalised.getPaymentOptions().getPaymentTypes().toString());
        assertTrue(finalised.getPaymentOptions().supports3ds());
        // String.valueOf is needed because a failed call yields the error description string.
        assertTrue(String.valueOf(call(c -> sdk.getPurchaseUseCases().completeSavedCardPurchase(finalised, "card-1", "123", c)))
                .startsWith("purchase 5: Payment declined"));
        assertEquals(0L, ((com.belsavik.justride.sdk.models.common.Money) call(c -> sdk.getPurchaseUseCases().getStoredValueBalance(c))).getAmount());

        // a session whose token has expired ends: the account is forgotten on the device
        app.getSharedPreferences("com.belsavik.justride.sdk", 0).edit().putLong("auth_token_expiry", 1L).commit();
        assertTrue(await(JMTSDK::syncWallet) instanceof JMTError);
        assertFalse(JMTSDK.isLoggedIn());
    }
}
