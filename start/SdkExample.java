// The README's example of the ticket SDK's calls that the app itself does not make (saved-card and 3DS payment,
// payment options and top-up options, stored-value balance, session-token check and update, encrypted storage,
// ticket and activation summaries, ticket-schema helpers), run against the stand-ins: start/sdk-example.sh.
// It logs the SDK in through the wrapper (jid token, SDK backend, ticket API) with the shipped account 100000002
// and prints what each call computed.
package start;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.UseCaseCallback;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.AuthenticationTokenRepository;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAuthenticationTokenJob;
import com.belsavik.justride.sdk.jobs.authentication.save.SaveAuthenticationTokenJob;
import com.belsavik.justride.sdk.jobs.authentication.save.UpdateAuthenticationTokenJob;
import com.belsavik.justride.sdk.jobs.purchase.payment.PaymentOptionsFactory;
import com.belsavik.justride.sdk.jobs.storage.get.GetDataJob;
import com.belsavik.justride.sdk.jobs.storage.get.GetLastModifiedDateJob;
import com.belsavik.justride.sdk.jobs.storage.save.SaveDataJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketSummaryFunction;
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.ActivationSummaryFactory;
import com.belsavik.justride.sdk.helpers.SafeConversionUtils;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOption;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;
import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.models.purchase.FinalisedOrder;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;
import com.belsavik.justride.sdk.models.purchase.PaymentResponse;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;
import com.belsavik.ticket.schema.TransportModeConstants;
import com.belsavik.ticket.schema.utils.ConversionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import jp.co.draralor.mobiletickets.JMTSDK;
import jp.co.draralor.mobiletickets.Listener;
import jp.co.draralor.mobiletickets.error.JMTError;

import static org.robolectric.Shadows.shadowOf;

/**
 * The class runs as a Robolectric test so that the Android classes work on the JVM, and main
 * starts it the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SdkExample {
    /**
     * main runs the single test through JUnitCore and prints each failure's trace after "! ". It
     * exits with 0 on success and 1 otherwise, so the shell script can check the result.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(SdkExample.class);
        result.getFailures().forEach(f -> System.out.println("! " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package gets the same signing certificate bytes that the tests and Start set, before
        // the wrapper is set up.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082016a30820113a00302010202".getBytes())};
        JMTSDK.setEnvironment(JMTSDK.RELEASE);
        print("JMTSDK.init", JMTSDK.init(app));
        // The first attempt passes false as the device-switch flag. On a refusal, wrapper returns
        // the error's toString instead of Boolean.TRUE.
        Object login = wrapper(l -> JMTSDK.login("100000002", "jtpand", false, l));
        print("JMTSDK.login(100000002)", login);
        // Any answer other than Boolean.TRUE leads to a second login with the flag set to true,
        // and its answer is printed.
        if (!Boolean.TRUE.equals(login)) { // each run is a new device: the account is bound to the last run's one (10026)
            print("JMTSDK.login(100000002, device switch)", wrapper(l -> JMTSDK.login("100000002", "jtpand", true, l)));
        }
        print("JMTSDK.syncWallet (tickets: none while unpaid)", wrapper(JMTSDK::syncWallet));
        AndroidJustRideSdk sdk = AndroidJustRideSdk.getInstance(null);
        print("wallet tickets", sdk.getWallet().getTickets().size());

        // Each step feeds the next: create the order, add its first available product with
        // quantity 1, then finalise. If a step fails, sdk returns a description String, and the
        // cast on that step throws, which ends the run.
        OrderSummary order = (OrderSummary) sdk(c -> sdk.getPurchaseUseCases().createOrder(Collections.singletonList("HIDDEN"), c));
        OrderSummary one = (OrderSummary) sdk(c -> sdk.getPurchaseUseCases().addProductToOrder(order, order.getAvailableProducts().get(0), 1, c));
        FinalisedOrder done = (FinalisedOrder) sdk(c -> sdk.getPurchaseUseCases().finaliseOrder(one, c));
        // The finalised order's payment options are printed as their types together with the 3DS
        // and saving flags.
        print("payment options (PaymentOptionsFactory.create)", done.getPaymentOptions().getPaymentTypes()
                + " 3DS=" + done.getPaymentOptions().supports3ds() + " can save=" + done.getPaymentOptions().canSave());
        // Gson builds two options from JSON: a card that supports 3DS, and a stored-value option
        // whose primary pot holds 500 JPY. These are the input for the top-up options below.
        List<PaymentOption> options = new Gson().fromJson("[{\"type\":\"CARD\",\"supports3ds\":true},{\"type\":\"SVA\","
                + "\"storedValuePots\":{\"primary\":{\"amount\":500,\"currencyCode\":\"JPY\"}}}]", new TypeToken<List<PaymentOption>>() { }.getType());
        print("top-up options (createTopUpPaymentOptions, no stored value)",
                new PaymentOptionsFactory().createTopUpPaymentOptions(options).getPaymentTypes());
        print("saved-card payment (CompletePurchaseWithSavedCardJob, V1)",
                sdk(c -> sdk.getPurchaseUseCases().completeSavedCardPurchase(done, "card-1", "123", c)));
        // This job is called directly instead of through a use case, so it is run on another
        // thread by background while the main looper keeps running.
        JobResult<PaymentResponse> threeDs = background(() -> sdk.getPurchaseJobs().savedCardJob()
                .complete3DSPaymentWithSavedCard(done.getOrderId(), "card-1", "123", null, new PurchaseOptions()));
        print("3DS saved-card payment (V2)", threeDs.getFailure().getRecursiveErrorDescription());
        // describe prints a Money answer as "amount currency", for example "500 JPY", and anything
        // else, such as an error description, through String.valueOf.
        print("stored-value balance (GetBalanceUseCase)", describe(sdk(c -> sdk.getPurchaseUseCases().getStoredValueBalance(c))));

        // The repository reads the same shared preferences file that the SDK uses, so the token
        // printed below is the one the login saved.
        AuthenticationTokenRepository tokens = new AuthenticationTokenRepository(app.getSharedPreferences("com.belsavik.justride.sdk", 0));
        // A GET of "storedvalue" through the API client checks the session. A failure prints "no";
        // otherwise the saved token's expiry is printed as a Date.
        print("session token valid (CheckAuthenticationTokenValidityJob)", background(() -> sdk.getApiClient()
                .call("GET", "storedvalue", null)).hasFailed() ? "no" : "yes, expires " + new java.util.Date(tokens.getToken().getSuccess().getExpiry()));
        // The update is given a token that never expires (Long.MAX_VALUE), and the description of
        // its failure is what gets printed.
        JobResult<Void> other = new UpdateAuthenticationTokenJob(new GetAuthenticationTokenJob(tokens), new SaveAuthenticationTokenJob(tokens))
                .updateToken(new AuthenticationToken("another-token", Long.MAX_VALUE));
        print("update with another token (UpdateAuthenticationTokenJob)", other.getFailure().getRecursiveErrorDescription());

        // The note is saved under folder "example" and file "note.txt". Its non-ASCII character
        // shows whether the text comes back unchanged through encrypted storage.
        new SaveDataJob.Factory(sdk.getFileStorage()).create("example", "note.txt", "Gültig bis 31.12.").execute();
        print("encrypted storage: read back (GetDataJob)", new GetDataJob.Factory(sdk.getFileStorage()).create("example", "note.txt").execute().getSuccess());
        print("encrypted storage: last modified (GetLastModifiedDateJob)",
                new GetLastModifiedDateJob.Factory(sdk.getFileStorage()).create("example", "note.txt").execute().getSuccess());

        // The ticket's validity window is 86,400,000 ms (one day) long. Its first activation falls
        // 3,600,000 ms (one hour) after validFrom, with 1 of 1 activations used.
        Ticket ticket = new Gson().fromJson("{\"id\":\"E-1\",\"productName\":\"Metro 24-hour ticket\",\"state\":\"ACTIVE\","
                + "\"validityPeriod\":{\"validFromTimestamp\":1798675200000,\"validToTimestamp\":1798761600000},"
                + "\"activationDetails\":{\"activations\":1,\"maxActivations\":1,\"firstActivationTimestamp\":1798678800000}}", Ticket.class);
        // The summary is derived from the Gson-built ticket alone, so it needs no backend.
        TicketSummary summary = new GetTicketSummaryFunction().apply(ticket);
        print("ticket summary (GetTicketSummaryFunction)", summary.getTicketId() + " " + summary.getState() + " until " + summary.getValidTo());
        print("activation summary (ActivationSummaryFactory): first activated",
                new ActivationSummaryFactory(new SafeConversionUtils()).create(ticket.getActivationDetails()).getFirstActivated());

        // Each mode sets the bit at its own index, and OR-ing the two gives one int with both the
        // bus and subway bits set.
        int modes = (1 << TransportModeConstants.BUS.getBitIndex()) | (1 << TransportModeConstants.SUBWAY.getBitIndex());
        // The int is turned into bytes and back, so the printed int should equal modes.
        byte[] bytes = ConversionUtils.intToByteArray(modes);
        print("schema: bus+subway bits as bytes (ConversionUtils)", Arrays.toString(bytes) + " -> " + ConversionUtils.byteArrayToInt(bytes));
        // The logout answer and isLoggedIn are printed together; isLoggedIn is read only after
        // wrapper has seen the answer.
        print("JMTSDK.logout", wrapper(JMTSDK::logout) + ", logged in: " + JMTSDK.isLoggedIn());
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    /**
     * Money is formatted as its amount followed by its currency code; any other value goes through
     * String.valueOf, which also handles null.
     */
    private static String describe(Object o) {
        return o instanceof Money ? ((Money) o).getAmount() + " " + ((Money) o).getCurrencyCode() : String.valueOf(o);
    }

    /** A wrapper call's one answer: its response, or its error. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object wrapper(Consumer<Listener> call) throws Exception {
        // out[1] is the done flag. An error is stored as its toString, which is why callers
        // compare the answer with Boolean.TRUE.
        Object[] out = {null, false};
        // The loop that follows idles the main looper until a callback arrives, with no time
        // limit.
        call.accept(new Listener<Object>() {
            public void onResponse(Object r) { out[0] = r; out[1] = true; }
            public void onError(JMTError e) { out[0] = e.toString(); out[1] = true; }
        });
        while (!(Boolean) out[1]) idle();
        return out[0];
    }

    /** An SDK use case's one answer: its response, or its error's description. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object sdk(Consumer<UseCaseCallback> call) throws Exception {
        // Like wrapper, but an SDK error is stored as its recursive description String.
        Object[] out = {null, false};
        call.accept(new UseCaseCallback<Object>() {
            public void onResponse(Object r) { out[0] = r; out[1] = true; }
            public void onError(Error e) { out[0] = e.getRecursiveErrorDescription(); out[1] = true; }
        });
        while (!(Boolean) out[1]) idle();
        return out[0];
    }

    /** A job run off the main thread (it calls the backend), as the SDK runs it. */
    private static <T> T background(Callable<T> job) throws Exception {
        // The job runs on its own thread while this thread keeps draining the main looper, so work
        // the job posts there can still run. get rethrows a failure of the job wrapped in an
        // ExecutionException.
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(job);
        new Thread(task).start();
        while (!task.isDone()) idle();
        return task.get();
    }

    /**
     * idle runs every main-looper task that is due, then sleeps 20 ms of real time so background
     * threads can make progress.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
