// Stand-in for the ticketing SDK's facade (AndroidJustRideSdk): configuration, account, wallet,
// tickets and purchases. Local state (app id, account, session token, wallet kept in encrypted
// storage) is on the device; login, wallet sync, ticket details, activation, orders, payment and
// stored value are calls to the SDK backend (the configuration's api_host, internal.network.ApiClient),
// made off the main thread and answered on it. Payments are declined by the backend (unpaid).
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
import com.belsavik.justride.sdk.models.account.DeviceSwitchInformation;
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

import org.json.JSONArray;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.network.ApiClient;
import com.belsavik.justride.sdk.jobs.account.delete.DeleteUserAccountJob;
import com.belsavik.justride.sdk.jobs.account.get.GetUserAccountJob;
import com.belsavik.justride.sdk.jobs.authentication.AuthenticationTokenRepository;
import com.belsavik.justride.sdk.jobs.authentication.check.CheckAuthenticationTokenValidityJob;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAuthenticationTokenJob;
import com.belsavik.justride.sdk.jobs.authentication.save.SaveAuthenticationTokenJob;
import com.belsavik.justride.sdk.jobs.authentication.save.UpdateAuthenticationTokenJob;
import com.belsavik.justride.sdk.jobs.purchase.payment.PurchaseJobs;
import com.belsavik.justride.sdk.jobs.storage.get.GetDataJob;
import com.belsavik.justride.sdk.jobs.storage.save.SaveDataJob;
import com.belsavik.justride.sdk.jobs.storedvalue.GetBalanceUseCase;
import com.belsavik.justride.sdk.jobs.storedvalue.GetStoredValueInfoUseCase;
import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.platform.events.PlatformEventsNotifier;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AndroidJustRideSdk {

    private static final String PREFS = "com.belsavik.justride.sdk";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String WALLET_FOLDER = "wallet";
    private static final String WALLET_FILE = "tickets.json";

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
    private final ExecutorService background = Executors.newCachedThreadPool();
    private final AuthenticationTokenRepository tokens;
    private final ApiClient api;
    private final PlatformEncryptedFileStorage fileStorage;
    private final PurchaseJobs purchaseJobs;
    private ServiceLocator serviceLocator;
    private static AndroidJustRideSdk latest;

    private AndroidJustRideSdk(Application application, JSONObject configuration) {
        this.configuration = configuration;
        this.prefs = application.getSharedPreferences(PREFS, Application.MODE_PRIVATE);
        this.tokens = new AuthenticationTokenRepository(prefs);
        this.api = new ApiClient(configuration.optString("api_host"), tokens,
                new UpdateAuthenticationTokenJob(new GetAuthenticationTokenJob(tokens), new SaveAuthenticationTokenJob(tokens)),
                new CheckAuthenticationTokenValidityJob(tokens, new GetUserAccountJob(this), new DeleteUserAccountJob(this),
                        new PlatformEventsNotifier(application)));
        this.fileStorage = new PlatformEncryptedFileStorage(application);
        this.purchaseJobs = new PurchaseJobs(this, api);
        // The wallet synced last is kept on the device (encrypted) and is there again in a new process.
        JobResult<String> kept = new GetDataJob.Factory(fileStorage).create(WALLET_FOLDER, WALLET_FILE).execute();
        if (!kept.hasFailed() && kept.getSuccess() != null && getAccountUseCases().getLoginStatus().getResponse().isLoggedIn()) {
            wallet.replace(parseTickets(kept.getSuccess()));
        }
        synchronized (INSTANCES) {
            INSTANCES.put(instanceId, this);
            latest = this;
        }
    }

    /**
     * The instance of that id (screens carry the id in their intents and arguments); a screen started
     * without one (from outside the app's own calls) gets this process's instance.
     */
    public static AndroidJustRideSdk getInstance(String instanceId) {
        synchronized (INSTANCES) {
            AndroidJustRideSdk sdk = instanceId == null ? null : INSTANCES.get(instanceId);
            return sdk != null ? sdk : latest;
        }
    }

    public ApiClient getApiClient() { return api; }
    public PlatformEncryptedFileStorage getFileStorage() { return fileStorage; }
    public PurchaseJobs getPurchaseJobs() { return purchaseJobs; }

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

    /** Forgets the account, its session token and its wallet on this device. */
    public void deleteUserAccount() {
        synchronized (tokens.getLock()) {
            prefs.edit().remove(KEY_USERNAME).remove(KEY_ACCOUNT_ID).remove("auth_token").remove("auth_token_expiry").commit();
        }
        wallet.clear();
        new SaveDataJob.Factory(fileStorage).create(WALLET_FOLDER, WALLET_FILE, "[]").execute();
    }

    /** Fills the wallet from the backend's list and keeps that list on the device. */
    public JobResult<WalletStatus> syncWallet() {
        JobResult<JSONObject> answer = api.call("GET", "wallet", null);
        if (answer.hasFailed()) {
            return new JobResult<>(null, answer.getFailure());
        }
        String tickets = answer.getSuccess().optJSONArray("tickets").toString();
        wallet.replace(parseTickets(tickets));
        JobResult<Void> saved = new SaveDataJob.Factory(fileStorage).create(WALLET_FOLDER, WALLET_FILE, tickets).execute();
        return saved.hasFailed() ? new JobResult<>(null, saved.getFailure()) : new JobResult<>(new WalletStatus(), null);
    }

    private static List<Ticket> parseTickets(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Ticket>>() { }.getType());
    }

    /** Runs a server call off the main thread and hands its result to the callback on the main thread. */
    private <T> void inBackground(final Callable<UseCaseResult<T>> call, final UseCaseCallback<T> callback) {
        background.execute(() -> {
            UseCaseResult<T> result;
            try {
                result = call.call();
            } catch (Exception e) {
                result = new UseCaseResult<>(null, new Error(Error.DOMAIN_SDK, Error.CODE_NO_SERVER, String.valueOf(e), null));
            }
            deliver(result, callback);
        });
    }

    private static <T> UseCaseResult<T> failed(JobResult<?> result) {
        return new UseCaseResult<>(null, result.getFailure());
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

        /** The backend checks the external (jid) token and answers with the SDK account and a session token. */
        public void loginWithExternalToken(final String token, final boolean deviceSwitch, UseCaseCallback<LoginResponse> callback) {
            inBackground(() -> {
                JSONObject body = new JSONObject().put("token", token).put("deviceSwitch", deviceSwitch)
                        .put("appId", getLocalEnvironmentInfo().getResponse().getAppId());
                JobResult<JSONObject> answer = api.send("POST", "login", body, null);
                if (answer.hasFailed()) {
                    int code = answer.getFailure().getCode();
                    // The backend refused the token or the account: a failed login, not a fault.
                    return ApiClient.DOMAIN_API.equals(answer.getFailure().getDomain()) && (code == 401 || code == 403)
                            ? new UseCaseResult<>(new LoginResponse(LoginResponse.LoginResult.FAILED, null), null)
                            : failed(answer);
                }
                JSONObject json = answer.getSuccess();
                LoginResponse.LoginResult result = LoginResponse.LoginResult.valueOf(json.getString("loginResult"));
                if (result == LoginResponse.LoginResult.SUCCESS) {
                    prefs.edit().putString(KEY_USERNAME, json.getString("username"))
                            .putString(KEY_ACCOUNT_ID, json.optString("accountId", null)).commit();
                }
                JSONObject switchInfo = json.optJSONObject("deviceSwitchInformation");
                return new UseCaseResult<>(new LoginResponse(result, switchInfo == null ? null
                        : new DeviceSwitchInformation(switchInfo.getBoolean("deviceSwitchAvailable"))), null);
            }, callback);
        }

        /** Ends the session at the backend, then forgets the account and its wallet on this device. */
        public void accountLogout(UseCaseCallback<Void> callback) {
            inBackground(() -> {
                if (tokens.getToken().getSuccess() != null) {
                    api.call("POST", "logout", new JSONObject());
                }
                deleteUserAccount();
                return new UseCaseResult<Void>(null, null);
            }, callback);
        }
    }

    public class WalletUseCases {
        public void syncWallet(UseCaseCallback<WalletStatus> callback) {
            inBackground(() -> {
                JobResult<WalletStatus> result = new SyncTicketsJobExecutor(AndroidJustRideSdk.this).execute();
                return new UseCaseResult<>(result.getSuccess(), result.getFailure());
            }, callback);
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
        /** The ticket as the backend has it now (its state and activations), also updated in the wallet. */
        public void getTicketDetails(final String ticketId, UseCaseCallback<TicketDetails> callback) {
            inBackground(() -> {
                JobResult<Ticket> ticket = ticketCall("GET", "tickets/" + ticketId, null);
                if (ticket.hasFailed()) {
                    return failed(ticket);
                }
                ActivationDetails activation = ticket.getSuccess().getActivationDetails();
                return new UseCaseResult<>(new TicketDetails(activation == null ? null
                        : new ActivationSummaryFactory(new SafeConversionUtils()).create(activation)), null);
            }, callback);
        }

        /** The backend activates a LIVE ticket; the wallet gets the ticket it answers with. */
        public void activateTicket(final String ticketId, UseCaseCallback<Void> callback) {
            inBackground(() -> {
                JobResult<Ticket> ticket = ticketCall("POST", "tickets/" + ticketId + "/activate", new JSONObject());
                return ticket.hasFailed() ? failed(ticket) : new UseCaseResult<Void>(null, null);
            }, callback);
        }

        private JobResult<Ticket> ticketCall(String method, String path, JSONObject body) {
            JobResult<JSONObject> answer = api.call(method, path, body);
            if (answer.hasFailed()) {
                return new JobResult<>(null, answer.getFailure());
            }
            Ticket ticket = new Gson().fromJson(answer.getSuccess().optJSONObject("ticket").toString(), Ticket.class);
            wallet.put(ticket);
            return new JobResult<>(ticket, null);
        }
    }

    public class PurchaseUseCases {
        public void createOrder(final List<String> filters, UseCaseCallback<OrderSummary> callback) {
            inBackground(() -> {
                JSONArray list = new JSONArray();
                for (String filter : filters) {
                    list.put(filter);
                }
                return orderCall("orders", new JSONObject().put("filters", list));
            }, callback);
        }

        public void addProductToOrder(final OrderSummary order, final ProductSummary product, final int quantity,
                                      UseCaseCallback<OrderSummary> callback) {
            inBackground(() -> orderCall("orders/" + order.getOrderId() + "/products", new JSONObject()
                    .put("externalProductReference", product.getExternalProductReference()).put("quantity", quantity)), callback);
        }

        /** The order as it is to be paid: its line items, the amount due and how it can be paid. */
        public void finaliseOrder(final OrderSummary order, UseCaseCallback<FinalisedOrder> callback) {
            inBackground(() -> {
                JobResult<JSONObject> answer = api.call("POST", "orders/" + order.getOrderId() + "/finalise", new JSONObject());
                return answer.hasFailed() ? failed(answer)
                        : new UseCaseResult<>(purchaseJobs.finalised(answer.getSuccess()), null);
            }, callback);
        }

        /** Pays the finalised order with a new card: the backend's payment service answers declined (unpaid). */
        public void completePurchase(final FinalisedOrder order, final NewCardPaymentData card, final PurchaseOptions options,
                                     UseCaseCallback<Void> callback) {
            inBackground(() -> {
                JobResult<Void> paid = purchaseJobs.completeNewCardPurchase(order.getOrderId(), card, options);
                return new UseCaseResult<>(null, paid.getFailure());
            }, callback);
        }

        /** Pays the finalised order with a card saved at the backend (CompletePurchaseWithSavedCardJob). */
        public void completeSavedCardPurchase(final FinalisedOrder order, final String savedCardId, final String securityCode,
                                              UseCaseCallback<Void> callback) {
            inBackground(() -> {
                JobResult<Void> paid = purchaseJobs.savedCardJob()
                        .completeSavedCardPurchase(order.getOrderId(), savedCardId, securityCode, null, new PurchaseOptions());
                return new UseCaseResult<>(null, paid.getFailure());
            }, callback);
        }

        /** The account's stored-value balance (GetBalanceUseCase). */
        public void getStoredValueBalance(UseCaseCallback<Money> callback) {
            inBackground(() -> {
                JobResult<Money> balance = new GetBalanceUseCase(new GetStoredValueInfoUseCase(api)).getBalance();
                return new UseCaseResult<>(balance.getSuccess(), balance.getFailure());
            }, callback);
        }

        private UseCaseResult<OrderSummary> orderCall(String path, JSONObject body) throws JSONException {
            JobResult<JSONObject> answer = api.call("POST", path, body);
            if (answer.hasFailed()) {
                return failed(answer);
            }
            JSONArray list = answer.getSuccess().getJSONArray("availableProducts");
            List<ProductSummary> products = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                products.add(new ProductSummary(p.getString("externalProductReference"), p.optInt("subBrandId")));
            }
            return new UseCaseResult<>(new OrderSummary(answer.getSuccess().getString("orderId"), products), null);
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
