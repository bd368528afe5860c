// Stand-in for the ticketing SDK's facade (AndroidJustRideSdk): configuration, account, wallet,
// tickets and purchases. Local state (app id, account, wallet) is real; calls that need the ticket
// server answer with an error until that server is joined (a later issue).
package com.belsavik.justride.sdk;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.exception.JustRideSdkException;
import com.belsavik.justride.sdk.helpers.SafeConversionUtils;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.barcode.AndroidBarcodeJobsModule;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterAvailableTicketsFunction;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.AvailableTicketsPrimaryStrategyFactory;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.wallet.Wallet;
import com.belsavik.justride.sdk.jobs.ticket.get.AvailableTicketsSortOrder;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketSummaryFunction;
import com.belsavik.justride.sdk.jobs.ticket.get.TicketSummaryBuilderException;
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.ActivationSummaryFactory;
import com.belsavik.justride.sdk.models.account.LoginResponse;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.account.UserAccount;
import com.belsavik.justride.sdk.models.info.LocalEnvironmentInfo;
import com.belsavik.justride.sdk.models.purchase.FinalisedOrder;
import com.belsavik.justride.sdk.models.purchase.NewCardPaymentData;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;
import com.belsavik.justride.sdk.models.purchase.ProductSummary;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;
import com.belsavik.justride.sdk.models.ticket.TicketDetails;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;
import com.belsavik.justride.sdk.models.wallet.WalletContents;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.SdkModule;
import com.belsavik.justride.sdk.ui.configuration.UiConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AndroidJustRideSdk {

    private static final String PREFS = "com.belsavik.justride.sdk";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_ACCOUNT_ID = "account_id";

    private static final Map<String, AndroidJustRideSdk> INSTANCES = new HashMap<>();

    private final String instanceId = UUID.randomUUID().toString();
    private final JSONObject configuration;
    private final SharedPreferences prefs;
    private final UiConfiguration uiConfiguration = new UiConfiguration();
    private final Wallet wallet = new Wallet();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AccountUseCases accountUseCases = new AccountUseCases();
    private final WalletUseCases walletUseCases = new WalletUseCases();
    private final TicketUseCases ticketUseCases = new TicketUseCases();
    private final PurchaseUseCases purchaseUseCases = new PurchaseUseCases();
    private ServiceLocator serviceLocator;

    private AndroidJustRideSdk(Application application, JSONObject configuration) {
        this.configuration = configuration;
        this.prefs = application.getSharedPreferences(PREFS, Application.MODE_PRIVATE);
        synchronized (INSTANCES) {
            INSTANCES.put(instanceId, this);
        }
    }

    /** The instance of that id (screens carry the id in their intents and arguments). */
    public static AndroidJustRideSdk getInstance(String instanceId) {
        synchronized (INSTANCES) {
            return INSTANCES.get(instanceId);
        }
    }

    public String getInstanceId() { return instanceId; }

    public synchronized ServiceLocator getServiceLocator() {
        if (serviceLocator == null) {
            serviceLocator = new ServiceLocator();
            serviceLocator.install(new SdkModule(this));
            serviceLocator.install(new AndroidBarcodeJobsModule());
        }
        return serviceLocator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public JSONObject getConfiguration() { return configuration; }
    public UiConfiguration getUiConfiguration() { return uiConfiguration; }
    public Wallet getWallet() { return wallet; }
    public AccountUseCases getAccountUseCases() { return accountUseCases; }
    public WalletUseCases getWalletUseCases() { return walletUseCases; }
    public TicketUseCases getTicketUseCases() { return ticketUseCases; }
    public PurchaseUseCases getPurchaseUseCases() { return purchaseUseCases; }

    /** This installation's app id, made once and kept. */
    public UseCaseResult<LocalEnvironmentInfo> getLocalEnvironmentInfo() {
        String appId = prefs.getString(KEY_APP_ID, null);
        if (appId == null) {
            appId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_APP_ID, appId).apply();
        }
        return new UseCaseResult<>(new LocalEnvironmentInfo(appId), null);
    }

    public void getLocalEnvironmentInfo(UseCaseCallback<LocalEnvironmentInfo> callback) {
        deliver(getLocalEnvironmentInfo(), callback);
    }

    /** Forgets the account and its wallet on this device. */
    public void deleteUserAccount() {
        prefs.edit().remove(KEY_USERNAME).remove(KEY_ACCOUNT_ID).apply();
        wallet.clear();
    }

    private <T> void deliver(final UseCaseResult<T> result, final UseCaseCallback<T> callback) {
        mainHandler.post(() -> {
            if (result.getError() != null) {
                callback.onError(result.getError());
            } else {
                callback.onResponse(result.getResponse());
            }
        });
    }

    /** Calls that need the ticket server: not joined yet in this stand-in. */
    private <T> void serverCall(String name, UseCaseCallback<T> callback) {
        deliver(new UseCaseResult<T>(null, new Error(Error.DOMAIN_SDK, Error.CODE_NO_SERVER,
                name + ": the ticket server is not connected", null)), callback);
    }

    private static List<TicketSummary> summaries(List<Ticket> tickets, boolean finalised) {
        List<TicketSummary> list = new ArrayList<>();
        GetTicketSummaryFunction function = new GetTicketSummaryFunction();
        for (Ticket ticket : tickets) {
            if (ticket.getState() != null && ticket.getState().isFinalized() == finalised) {
                try {
                    list.add(function.apply(ticket));
                } catch (TicketSummaryBuilderException e) {
                    // a ticket without id or state is not listed
                }
            }
        }
        return list;
    }

    public class AccountUseCases {
        public UseCaseResult<LoginStatus> getLoginStatus() {
            String username = prefs.getString(KEY_USERNAME, null);
            UserAccount account = username == null ? null
                    : new UserAccount(username, prefs.getString(KEY_ACCOUNT_ID, null));
            return new UseCaseResult<>(new LoginStatus(account), null);
        }

        public void loginWithExternalToken(String token, boolean deviceSwitch, UseCaseCallback<LoginResponse> callback) {
            serverCall("loginWithExternalToken", callback);
        }

        /** Forgets the account and its wallet on this device. */
        public void accountLogout(UseCaseCallback<Void> callback) {
            deleteUserAccount();
            deliver(new UseCaseResult<Void>(null, null), callback);
        }
    }

    public class WalletUseCases {
        public void syncWallet(UseCaseCallback<WalletStatus> callback) {
            JobResult<WalletStatus> result = new SyncTicketsJobExecutor().execute();
            deliver(new UseCaseResult<>(result.getSuccess(), result.getFailure()), callback);
        }

        public void getWalletContents(UseCaseCallback<WalletContents> callback) {
            deliver(new UseCaseResult<>(new WalletContents(summaries(wallet.getTickets(), true)), null), callback);
        }

        /** Tickets not in a final state, active first, then in the given order. */
        public void getAvailableTickets(AvailableTicketsSortOrder order, UseCaseCallback<List<TicketSummary>> callback) {
            List<Ticket> tickets = new FilterAvailableTicketsFunction.Factory()
                    .create(new AvailableTicketsPrimaryStrategyFactory().create(order)).apply(wallet.getTickets());
            deliver(new UseCaseResult<>(summaries(tickets, false), null), callback);
        }
    }

    public class TicketUseCases {
        public void getTicketDetails(String ticketId, UseCaseCallback<TicketDetails> callback) {
            Ticket ticket = wallet.getTicket(ticketId);
            if (ticket == null) {
                deliver(new UseCaseResult<TicketDetails>(null, new Error(Error.DOMAIN_SDK, Error.CODE_TICKET_NOT_FOUND,
                        "No ticket " + ticketId, null)), callback);
                return;
            }
            TicketDetails details = new TicketDetails(ticket.getActivationDetails() == null ? null
                    : new ActivationSummaryFactory(new SafeConversionUtils()).create(ticket.getActivationDetails()));
            deliver(new UseCaseResult<>(details, null), callback);
        }

        public void activateTicket(String ticketId, UseCaseCallback<Void> callback) {
            Ticket ticket = wallet.getTicket(ticketId);
            if (ticket == null) {
                deliver(new UseCaseResult<Void>(null, new Error(Error.DOMAIN_SDK, Error.CODE_TICKET_NOT_FOUND,
                        "No ticket " + ticketId, null)), callback);
                return;
            }
            ticket.activate(System.currentTimeMillis());
            deliver(new UseCaseResult<Void>(null, null), callback);
        }
    }

    public class PurchaseUseCases {
        public void createOrder(List<String> filters, UseCaseCallback<OrderSummary> callback) {
            serverCall("createOrder", callback);
        }

        public void addProductToOrder(OrderSummary order, ProductSummary product, int quantity, UseCaseCallback<OrderSummary> callback) {
            serverCall("addProductToOrder", callback);
        }

        public void finaliseOrder(OrderSummary order, UseCaseCallback<FinalisedOrder> callback) {
            serverCall("finaliseOrder", callback);
        }

        public void completePurchase(FinalisedOrder order, NewCardPaymentData card, PurchaseOptions options, UseCaseCallback<Void> callback) {
            serverCall("completePurchase", callback);
        }
    }

    public static class Builder {
        private Application application;
        private InputStream configuration;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder configuration(InputStream configuration) {
            this.configuration = configuration;
            return this;
        }

        /** The configuration is JSON naming the SDK's server ("api_host"). */
        public AndroidJustRideSdk build() throws JustRideSdkException {
            if (application == null || configuration == null) {
                throw new JustRideSdkException("An application and a configuration are needed");
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];
                int len;
                while ((len = configuration.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                configuration.close();
                JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                json.getString("api_host");
                return new AndroidJustRideSdk(application, json);
            } catch (IOException | JSONException e) {
                throw new JustRideSdkException("Invalid configuration: " + e.getMessage());
            }
        }
    }
}
