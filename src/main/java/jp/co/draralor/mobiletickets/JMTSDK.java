/*
 * Wraps one shared AndroidJustRideSdk instance behind static methods for login, logout, wallet
 * queries, ticket activation, ticket display and test purchases, and turns its errors into
 * JMTError values delivered to a caller-supplied Listener. init must succeed first. It reads an
 * environment-selected configuration from the app assets, builds the SDK, records the default
 * price text colour, applies fixed UI colours and registers a lifecycle hook that sets FLAG_SECURE
 * on TicketActivity windows. Most methods report a missing instance through the listener, while
 * those calling checkInstance throw. Login chains a token fetch (GetJWTTask), the SDK token login
 * and a JTicketLoginTask registration, in that order.
 */
package jp.co.draralor.mobiletickets;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.UseCaseCallback;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.exception.JustRideSdkException;
import com.belsavik.justride.sdk.jobs.ticket.get.AvailableTicketsSortOrder;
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
import com.belsavik.justride.sdk.ui.configuration.UiConfiguration;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.TicketConfigurableContent;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.TicketScreenConfiguration;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket_info.TicketInfoScreenConfiguration;
import com.belsavik.justride.sdk.ui.features.ticket.TicketActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.draralor.mobiletickets.error.JMTError;

/**
 * Every member is static and works on the single sdkInstance, so state changed by one call, such
 * as ticket screen content or price colour, is seen by every later call in the process.
 */
public class JMTSDK {

    private static final String TAG = "JMTSDK";

    /**
     * Asset holding the ConfigurationSet that init parses; the entry chosen from it names a second
     * asset that configures the SDK itself.
     */
    private static final String CONFIGURATION_FILE = "jmt-configuration.json";

    /**
     * Accepted values for setEnvironment; init passes the stored value to
     * ConfigurationSet.getConfigurationFor to pick which configuration to load.
     */
    public static final int RELEASE = 0;
    public static final int PRE_RELEASE = 1;
    public static final int DEBUG = 2;

    /**
     * Starts at 0, the RELEASE value, and is read only inside init, so it must be set before the
     * first successful init; changing it later does not rebuild the instance.
     */
    private static int environment;

    /**
     * Package-private and assigned by init once an environment entry is found; it stays null if
     * init fails before that point.
     */
    static Configuration configuration;

    /**
     * Null until init succeeds; the public SDK-using methods test it first, either calling onError
     * with createInstanceError or throwing through checkInstance.
     */
    private static AndroidJustRideSdk sdkInstance;

    /**
     * Holds the price value colour the SDK configuration had when loaded, so
     * setTicketInfoPriceColorToDefault can undo setTicketInfoPriceColor; the literal here is only
     * used if init never gets that far.
     */
    private static String defaultPriceValueColor = "#000000";

    /**
     * Private constructor: the class is used only through its static members.
     */
    private JMTSDK(){};

    public static int getEnvironment() {
        return environment;
    }

    public static void setEnvironment(int environment) {
        JMTSDK.environment = environment;
    }

    /**
     * Returns true at once when an instance exists, so repeat calls neither rebuild the SDK nor
     * register the lifecycle callbacks a second time.
     */
    public static boolean init(Application application) {

        if (sdkInstance != null)
            return true;

        // An IOException or JustRideSdkException from opening either asset or building the SDK
        // leads to the final return false.
        try {
            InputStream is = application.getAssets().open(CONFIGURATION_FILE);
            ConfigurationSet esset = ConfigurationSet.create(is);
            // A null set, or no entry for the current environment, makes init return false before
            // the SDK is built, leaving sdkInstance null.
            if (esset == null)
                return false;

            configuration = esset.getConfigurationFor(environment);
            if (configuration == null)
                return false;

            // The second stream opened here is what the SDK builder reads as its own
            // configuration.
            InputStream jis = application.getAssets().open(configuration.configFile);

            sdkInstance = AndroidJustRideSdk.builder()
                    .application(application)
                    .configuration(jis)
                    .build();

            // Read straight after build, before any colour in the UI configuration is changed, so
            // it reflects the loaded configuration.
            defaultPriceValueColor = sdkInstance.getUiConfiguration().getTicketInfoScreenConfiguration().getPriceValueFont().getColor();

            // configureUi and the error context are set up only after a successful build, and the
            // lifecycle callbacks are registered last.
            configureUi(sdkInstance.getUiConfiguration());
            JMTError.setupContext(application.getApplicationContext());
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

            return true;

        } catch (IOException e) {
        } catch (JustRideSdkException e) {
        }

        return false;
    }

    /**
     * Refuses to start when the SDK already reports a user (ALREADY_LOGGED_IN); otherwise runs
     * three asynchronous steps, each started from the previous step's success callback, and the
     * caller receives either the JTicketLoginTask result or the first error met.
     */
    public static void login(String eid, String bisid, boolean deviceSwitch, final Listener<Boolean> callback) {

        if (sdkInstance == null) {
            callback.onError(JMTError.createInstanceError());
            return;
        }
        // A login status error is converted with fromJustrideError and ends the call before the
        // account is examined.
        Error jrerror = sdkInstance.getAccountUseCases().getLoginStatus().getError();
        if (jrerror != null) {
            callback.onError(JMTError.fromJustrideError(jrerror));
            return;
        }

        LoginStatus status = sdkInstance.getAccountUseCases().getLoginStatus().getResponse();
        UserAccount userAccount = status.getUserAccount();
        if (userAccount != null) {
            String msg = "Already logged in as: " + userAccount.getUsername() + " (" + userAccount.getAccountId() + ")";
            callback.onError(new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.ALREADY_LOGGED_IN));
            return;
        }


        // GetJWTTask turns eid and bisid into a token; only its onSuccess goes on to the SDK
        // login, and its failure reaches the caller unchanged.
        new GetJWTTask(eid, bisid, new GetJWTTask.Listener() {
            @Override
            public void onSuccess(String jwt) {

                sdkInstance.getAccountUseCases().loginWithExternalToken(jwt, deviceSwitch, new UseCaseCallback<LoginResponse>() {

                    @Override
                    public void onResponse(LoginResponse loginResp) {
                        if (loginResp == null) {
                            callback.onError(JMTError.createEmptyJustrideError("loginWithExternalToken"));
                            return;
                        }

                        // SUCCESS continues to registration; an account tied to another device
                        // gives CAN_DEVICE_SWITCH when the SDK reports a switch is available and
                        // LOGGED_INTO_ANOTHER_DEVICE otherwise; every other result gives
                        // LOGIN_FAILED.
                        switch (loginResp.getLoginResult()) {
                            case SUCCESS:
                                // Login status is read again after success so that the username
                                // sent to JTicketLoginTask is the account the SDK now holds.
                                Error jrerror = sdkInstance.getAccountUseCases().getLoginStatus().getError();
                                if (jrerror != null) {
                                    callback.onError(JMTError.fromJustrideError(jrerror));
                                    return;
                                }
                                LoginStatus status = sdkInstance.getAccountUseCases().getLoginStatus().getResponse();
                                UserAccount userAccount = status.getUserAccount();

                                // The device id comes from the synchronous form of
                                // getLocalEnvironmentInfo here, the same app id that getDeviceId
                                // returns through its callback.
                                String deviceid = sdkInstance.getLocalEnvironmentInfo().getResponse().getAppId();

                                (new JTicketLoginTask(eid, userAccount.getUsername(), deviceid, new JTicketLoginTask.Listener() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        // The SDK login has already succeeded by this point, so if
                                        // JTicketLoginTask reports an error the caller gets
                                        // onError while isLoggedIn returns true.
                                        callback.onResponse(result);
                                    }

                                    @Override
                                    public void onFailed(JMTError error) {
                                        callback.onError(error);
                                    }
                                })).execute();
                                break;
                            // deviceSwitch only affects the outcome through the SDK; this branch
                            // reads the DeviceSwitchInformation the SDK returns, treating a null
                            // value as no switch available.
                            case FAILED_ACCOUNT_ASSIGNED_TO_ANOTHER_DEVICE:
                                DeviceSwitchInformation dsi = loginResp.getDeviceSwitchInformation();
                                if (dsi != null && dsi.isDeviceSwitchAvailable()) {
                                    JMTError error = new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.CAN_DEVICE_SWITCH);
                                    callback.onError(error);
                                } else {
                                    JMTError error = new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.LOGGED_INTO_ANOTHER_DEVICE);
                                    callback.onError(error);
                                }
                                break;

                            default:
                                JMTError error = new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.LOGIN_FAILED);
                                callback.onError(error);
                                break;
                        }
                    }

                    @Override
                    public void onError(Error jrerror) {
                        callback.onError(JMTError.fromJustrideError(jrerror));
                        return;
                    }
                });
            }

            @Override
            public void onFailed(JMTError error) {
                callback.onError(error);
            }
        }).execute();
    }

    /**
     * The SDK returns no value on logout, so success is passed on as null.
     */
    public static void logout(final Listener<Void> callback) {
        if (sdkInstance == null) {
            callback.onError(JMTError.createInstanceError());
            return;
        }
        sdkInstance.getAccountUseCases().accountLogout(new UseCaseCallback<Void>() {
            @Override
            public void onResponse(Void response) {
                callback.onResponse(null);
            }

            @Override
            public void onError(Error jrerror) {
                callback.onError(JMTError.fromJustrideError(jrerror));
                return;
            }
        });
    }

    /**
     * Throws RuntimeException if init has not succeeded, unlike the listener methods; a status
     * error counts as not logged in rather than being raised.
     */
    public static boolean isLoggedIn() {
        checkInstance();

        Error jrerror = sdkInstance.getAccountUseCases().getLoginStatus().getError();
        if (jrerror != null) {
            return false;
        }

        LoginStatus status = sdkInstance.getAccountUseCases().getLoginStatus().getResponse();
        return (status.getUserAccount() != null);
    }

    /**
     * Reports the SDK's app id from local environment info; a null info object becomes an
     * empty-response error naming getLocalEnvironmentInfo.
     */
    public static void getDeviceId(final Listener<String> callback) {
        if (sdkInstance == null) {
            callback.onError(JMTError.createInstanceError());
            return;
        }
        sdkInstance.getLocalEnvironmentInfo(new UseCaseCallback<LocalEnvironmentInfo>() {
            @Override
            public void onResponse(LocalEnvironmentInfo envInfo) {
                if (envInfo == null) {
                    callback.onError(JMTError.createEmptyJustrideError("getLocalEnvironmentInfo"));
                    return;
                }

                String deviceid = envInfo.getAppId();
                callback.onResponse(deviceid);
            }

            @Override
            public void onError(Error jrerror) {
                callback.onError(JMTError.fromJustrideError(jrerror));
                return;
            }
        });
    }

    /**
     * The WalletStatus is only checked for null and then dropped, so the caller learns only
     * whether the sync succeeded.
     */
    public static void syncWallet(final Listener<Void> callback) {
        if (sdkInstance == null) {
            callback.onError(JMTError.createInstanceError());
            return;
        }
        sdkInstance.getWalletUseCases().syncWallet(new UseCaseCallback<WalletStatus>() {
            @Override
            public void onResponse(WalletStatus response) {
                if (response == null) {
                    callback.onError(JMTError.createEmptyJustrideError("syncWallet"));
                    return;
                }
                callback.onResponse(null);
            }

            @Override
            public void onError(Error jrerror) {
                callback.onError(JMTError.fromJustrideError(jrerror));
                return;
            }
        });
    }

    /**
     * Makes two wallet queries in order. A ticket whose id is in the wallet's final state list
     * fails with TICKET_USED_OR_EXPIRED before the available tickets are fetched. Otherwise the
     * first available ticket with the same id supplies validFrom, and no match gives
     * TICKET_NOT_FOUND.
     */
    public static void getTicketValidFrom(final String ticketId, final Listener<Date> callback) {
        if (sdkInstance == null) {
            callback.onError(JMTError.createInstanceError());
            return;
        }
        sdkInstance.getWalletUseCases().getWalletContents(new UseCaseCallback<WalletContents>() {
            @Override
            public void onResponse(WalletContents walletContents) {
                if (walletContents == null) {
                    callback.onError(JMTError.createEmptyJustrideError("getWalletContents"));
                    return;
                }
                List<TicketSummary> ticketSummaryList = walletContents.getFinalState();
                for (TicketSummary ticket : ticketSummaryList) {
                    // equals is called on the ticket's own id, so a null ticketId never matches
                    // and the search falls through.
                    if (ticket.getTicketId().equals(ticketId)) {
                        JMTError error = new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.TICKET_USED_OR_EXPIRED);
                        callback.onError(error);
                        return;
                    }
                }
                // The loop below stops at the first match, so the RECENTLY_PURCHASED order only
                // decides the result when two summaries share an id.
                sdkInstance.getWalletUseCases().getAvailableTickets(AvailableTicketsSortOrder.RECENTLY_PURCHASED, new UseCaseCallback<List<TicketSummary>>() {
                    @Override
                    public void onResponse(List<TicketSummary> ticketSummaryList) {
                        if (ticketSummaryList == null) {
                            callback.onError(JMTError.createEmptyJustrideError("getAvailableTickets"));
                            return;
                        }
                        for (TicketSummary ticket : ticketSummaryList) {
                            if (ticket.getTicketId().equals(ticketId)) {
                                Date validFrom = ticket.getValidFrom();
                                callback.onResponse(validFrom);
                                return;
                            }
                        }
                        JMTError error = new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.TICKET_NOT_FOUND);
                        callback.onError(error);
                    }

                    @Override
                    public void onError(Error jrerror) {
                        callback.onError(JMTError.fromJustrideError(jrerror));
                        return;
                    }
                });
            }

            @Override
            public void onError(Error jrerror) {
                callback.onError(JMTError.fromJustrideError(jrerror));
                return;
            }
        });
    }

    /**
     * Same two-query lookup and errors as getTicketValidFrom; only the returned date differs, here
     * the matching ticket's validTo.
     */
    public static void getTicketValidTo(final String ticketId, final Listener<Date> callback) {
        if (sdkInstance == null) {
            callback.onError(JMTError.createInstanceError());
            return;
        }
        sdkInstance.getWalletUseCases().getWalletContents(new UseCaseCallback<WalletContents>() {
            @Override
            public void onResponse(WalletContents walletContents) {
                if (walletContents == null) {
                    callback.onError(JMTError.createEmptyJustrideError("getWalletContents"));
                    return;
                }
                List<TicketSummary> ticketSummaryList = walletContents.getFinalState();
                for (TicketSummary ticket : ticketSummaryList) {
                    if (ticket.getTicketId().equals(ticketId)) {
                        JMTError error = new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.TICKET_USED_OR_EXPIRED);
                        callback.onError(error);
                        return;
                    }
                }
                sdkInstance.getWalletUseCases().getAvailableTickets(AvailableTicketsSortOrder.RECENTLY_PURCHASED, new UseCaseCallback<List<TicketSummary>>() {
                    @Override
                    public void onResponse(List<TicketSummary> ticketSummaryList) {
                        if (ticketSummaryList == null) {
                            callback.onError(JMTError.createEmptyJustrideError("getAvailableTickets"));
                            return;
                        }
                        for (TicketSummary ticket : ticketSummaryList) {
                            if (ticket.getTicketId().equals(ticketId)) {
                                Date validTo = ticket.getValidTo();
                                callback.onResponse(validTo);
                                return;
                            }
                        }
                        JMTError error = new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.TICKET_NOT_FOUND);
                        callback.onError(error);
                    }

                    @Override
                    public void onError(Error jrerror) {
                        callback.onError(JMTError.fromJustrideError(jrerror));
                        return;
                    }
                });
            }

            @Override
            public void onError(Error jrerror) {
                callback.onError(JMTError.fromJustrideError(jrerror));
                return;
            }
        });
    }

    /**
     * Asks the ticket use cases for details directly, without the final state and available ticket
     * checks that the validity lookups make, so used or expired tickets are not filtered out here.
     */
    public static void getTicketFirstActivation(String ticketId, final Listener<Date> callback) {
        if (sdkInstance == null) {
            callback.onError(JMTError.createInstanceError());
            return;
        }
        sdkInstance.getTicketUseCases().getTicketDetails(ticketId, new UseCaseCallback<TicketDetails>() {
            @Override
            public void onResponse(TicketDetails ticketDetails) {
                if (ticketDetails == null) {
                    callback.onError(JMTError.createEmptyJustrideError("getTicketDetails"));
                    return;
                }
                // The first activation date from the activation summary is handed to the caller
                // unchanged, whatever value the SDK holds.
                Date firstActivation = ticketDetails.getActivationSummary().getFirstActivated();

                callback.onResponse(firstActivation);
            }

            @Override
            public void onError(Error jrerror) {
                callback.onError(JMTError.fromJustrideError(jrerror));
                return;
            }
        });
    }

    /**
     * Throws through checkInstance if init has not succeeded. Otherwise it applies the same final
     * state and available ticket checks as the validity lookups, then activates only a ticket in
     * state LIVE, reporting true once the SDK confirms and false for any other state without
     * calling the SDK.
     */
    public static void activateTicket(String ticketId, final Listener<Boolean> callback) {

        checkInstance();

        sdkInstance.getWalletUseCases().getWalletContents(new UseCaseCallback<WalletContents>() {
            @Override
            public void onResponse(WalletContents walletContents) {
                if (walletContents == null) {
                    callback.onError(JMTError.createEmptyJustrideError("getWalletContents"));
                    return;
                }
                List<TicketSummary> ticketSummaryList = walletContents.getFinalState();
                for (TicketSummary ticket : ticketSummaryList) {
                    if (ticket.getTicketId().equals(ticketId)) {
                        JMTError error = new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.TICKET_USED_OR_EXPIRED);
                        callback.onError(error);
                        return;
                    }
                }
                sdkInstance.getWalletUseCases().getAvailableTickets(AvailableTicketsSortOrder.RECENTLY_PURCHASED, new UseCaseCallback<List<TicketSummary>>() {
                    @Override
                    public void onResponse(List<TicketSummary> ticketSummaryList) {
                        if (ticketSummaryList == null) {
                            callback.onError(JMTError.createEmptyJustrideError("getAvailableTickets"));
                            return;
                        }

                        TicketSummary ticket = null;
                        // This loop has no break, so when ids repeat the last matching summary is
                        // the one whose state is checked.
                        for (TicketSummary t : ticketSummaryList) {
                            if (t.getTicketId().equals(ticketId)) {
                                ticket = t;
                            }
                        }
                        if (ticket == null) {
                            callback.onError(new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.TICKET_NOT_FOUND));
                            return;
                        }

                        // State is compared as a string: a ticket whose state is LIVE goes to
                        // activateTicket, and any other state value ends with onResponse(false).
                        if (ticket.getState().equals("LIVE")) {
                            sdkInstance.getTicketUseCases().activateTicket(ticketId, new UseCaseCallback<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    callback.onResponse(true);
                                }

                                @Override
                                public void onError(Error jrerror) {
                                    callback.onError(JMTError.fromJustrideError(jrerror));
                                    return;
                                }
                            });
                        } else {
                            callback.onResponse(false);
                        }
                    }

                    @Override
                    public void onError(Error jrerror) {
                        callback.onError(JMTError.fromJustrideError(jrerror));
                        return;
                    }
                });
            }

            @Override
            public void onError(Error jrerror) {
                callback.onError(JMTError.fromJustrideError(jrerror));
                return;
            }
        });
    }

    /**
     * New empty content replaces whatever HTML and height an earlier call stored, because the
     * content lives on the shared ticket screen configuration that every later TicketActivity
     * reads.
     */
    public static void showTicket(Context context, String ticketId) {
        checkInstance();

        TicketScreenConfiguration tsconfig = sdkInstance.getUiConfiguration().getTicketScreenConfiguration();
        TicketConfigurableContent content = new TicketConfigurableContent();
        tsconfig.setTicketConfigurableContent(content);
        TicketActivity.startActivity(sdkInstance, context, ticketId);
    }

    /**
     * layout is stored as HTML and height as dp on new content, set on the shared configuration
     * before the activity starts, and it stays there until another showTicket call replaces it.
     */
    public static void showTicket(Context context, String ticketId, String layout, int height) {
        checkInstance();

        TicketConfigurableContent content = new TicketConfigurableContent();
        content.setHtml(layout);
        content.setHeightDp(height);
        TicketScreenConfiguration tsconfig = sdkInstance.getUiConfiguration().getTicketScreenConfiguration();
        tsconfig.setTicketConfigurableContent(content);
        TicketActivity.startActivity(sdkInstance, context, ticketId);
    }


    /**
     * Changes the shared ticket info configuration, so every later ticket info screen uses this
     * colour until setTicketInfoPriceColorToDefault is called.
     */
    public static void setTicketInfoPriceColor(String color) {
        checkInstance();
        TicketInfoScreenConfiguration tiSconfig = sdkInstance.getUiConfiguration().getTicketInfoScreenConfiguration();
        tiSconfig.setPriceValueTextColour(color);
    }

    /**
     * Restores the colour captured in init, or the literal default if init never reached that
     * step.
     */
    public static void setTicketInfoPriceColorToDefault() {
        checkInstance();
        TicketInfoScreenConfiguration tiSconfig = sdkInstance.getUiConfiguration().getTicketInfoScreenConfiguration();
        tiSconfig.setPriceValueTextColour(defaultPriceValueColor);
    }

    /**
     * Runs the whole purchase chain with fixed data. It creates an order filtered by HIDDEN, picks
     * the first product whose external reference is EXP-BUS, adds one, finalises the order and
     * pays with the card data built below. Each step starts only from the previous step's success
     * callback, and any error or null response ends the chain at the caller.
     */
    public static void purchaseTest(final Listener<Void> callback) {
        if (sdkInstance == null) {
            callback.onError(JMTError.createInstanceError());
            return;
        }

        List<String> filters = Collections.singletonList("HIDDEN");
        sdkInstance.getPurchaseUseCases().createOrder(filters, new UseCaseCallback<OrderSummary>() {
            @Override
            public void onResponse(OrderSummary orderSummary) {
                if (orderSummary == null) {
                    callback.onError(JMTError.createEmptyJustrideError("createOrder"));
                    return;
                }

                ProductSummary extransit = null;
                for (ProductSummary product : orderSummary.getAvailableProducts()) {
                    // Products without an external reference are skipped by the null check instead
                    // of throwing on equals.
                    if (product.getExternalProductReference() != null && product.getExternalProductReference().equals("EXP-BUS")) {
                        extransit = product;
                        break;
                    }
                }
                if (extransit == null) {
                    JMTError error = new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.TEST_PRODUCT_NOT_FOUND);
                    callback.onError(error);
                    return;
                }

                // Quantity is 1, and the summary returned by this call, not the one from
                // createOrder, is the one that gets finalised.
                sdkInstance.getPurchaseUseCases().addProductToOrder(orderSummary, extransit,  1, new UseCaseCallback<OrderSummary>() {
                    @Override
                    public void onResponse(OrderSummary orderSummary) {
                        if (orderSummary == null) {
                            callback.onError(JMTError.createEmptyJustrideError("addProductToOrder"));
                            return;
                        }

                        sdkInstance.getPurchaseUseCases().finaliseOrder(orderSummary, new UseCaseCallback<FinalisedOrder>() {
                            @Override
                            public void onResponse(FinalisedOrder finalisedOrder) {
                                if (finalisedOrder == null) {
                                    callback.onError(JMTError.createEmptyJustrideError("finaliseOrder"));
                                    return;
                                }

                                NewCardPaymentData testCardData = new NewCardPaymentData.Builder()
                                        .setFullPAN("4111111111111111")
                                        .setCardExpiryDate("0521")
                                        .setCardholderName("Blank")
                                        .setPostalCode("Y1234")
                                        .setSecurityCode("123")
                                        .setEmailAddress("test@blank.example")
                                        .build();

                                // Completes with default PurchaseOptions; the SDK returns nothing,
                                // so success reaches the caller as null.
                                sdkInstance.getPurchaseUseCases().completePurchase(finalisedOrder, testCardData, new PurchaseOptions(), new UseCaseCallback<Void> () {
                                    @Override
                                    public void onResponse(Void response) {
                                        callback.onResponse(null);
                                    }

                                    @Override
                                    public void onError(Error jrerror) {
                                        callback.onError(JMTError.fromJustrideError(jrerror));
                                        return;
                                    }
                                });
                            }

                            @Override
                            public void onError(Error jrerror) {
                                callback.onError(JMTError.fromJustrideError(jrerror));
                                return;
                            }
                        });
                    }

                    @Override
                    public void onError(Error jrerror) {
                        callback.onError(JMTError.fromJustrideError(jrerror));
                        return;
                    }
                });
            }

            @Override
            public void onError(Error jrerror) {
                callback.onError(JMTError.fromJustrideError(jrerror));
                return;
            }
        });
    }

    /**
     * Activates the first ticket in recently purchased order and opens it with the given layout
     * and height. The screen opens whenever activateTicket calls onResponse, whether with true or
     * false. On an error, a null list or an empty list, nothing opens and the caller gets no
     * signal.
     */
    public static void showTicketTest(final Context context, final String layout, final int height) {
        checkInstance();

        sdkInstance.getWalletUseCases().getAvailableTickets(AvailableTicketsSortOrder.RECENTLY_PURCHASED, new UseCaseCallback<List<TicketSummary>>() {
            @Override
            public void onResponse(final List<TicketSummary> tickets) {
                if (tickets != null && tickets.size() > 0) {
                    JMTSDK.activateTicket(tickets.get(0).getTicketId(), new Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            TicketConfigurableContent content = new TicketConfigurableContent();
                            content.setHtml(layout);
                            content.setHeightDp(height);
                            TicketScreenConfiguration tsconfig = sdkInstance.getUiConfiguration().getTicketScreenConfiguration();
                            tsconfig.setTicketConfigurableContent(content);

                            // The id is taken again from the captured list, so the screen shows
                            // the same ticket that was passed to activateTicket.
                            TicketActivity.startActivity(sdkInstance, context, tickets.get(0).getTicketId());
                        }

                        @Override
                        public void onError(JMTError error) {
                        }
                    });
                }
            }

            @Override
            public void onError(Error jrerror) {
            }
        });
    }

    /**
     * Returns the id at index 0 of the recently purchased list; a null list gives the
     * empty-response error and an empty list gives TEST_NO_TICKETS_FOUND.
     */
    public static void getTicketIdTest(final Listener<String> callback) {
        if (sdkInstance == null) {
            callback.onError(JMTError.createInstanceError());
            return;
        }

        sdkInstance.getWalletUseCases().getAvailableTickets(AvailableTicketsSortOrder.RECENTLY_PURCHASED, new UseCaseCallback<List<TicketSummary>>() {
            @Override
            public void onResponse(final List<TicketSummary> tickets) {
                if (tickets == null) {
                    callback.onError(JMTError.createEmptyJustrideError("getAvailableTickets"));
                    return;
                }

                if (tickets.isEmpty()) {
                    JMTError error = new JMTError(JMTError.DOMAIN_JMTSDK, JMTError.TEST_NO_TICKETS_FOUND);
                    callback.onError(error);
                    return;
                }

                callback.onResponse(tickets.get(0).getTicketId());
            }

            @Override
            public void onError(Error jrerror) {
                callback.onError(JMTError.fromJustrideError(jrerror));
                return;
            }
        });
    }

    /**
     * Sets fixed colours for the navigation bars, barcode toggle, ticket buttons and inactive tabs
     * of the two screens; the price value colour is left as loaded, so defaultPriceValueColor
     * still matches it.
     */
    private static void configureUi(UiConfiguration uiConfiguration) {
        TicketScreenConfiguration tsConf = uiConfiguration.getTicketScreenConfiguration();

        tsConf.setNavigationBarBackgroundColour("#3F3F3F");
        tsConf.setNavigationBarTintColour("#FFFFFF");
        tsConf.setVisValBarcodeToggleBackgroundColour("#3F3F3F");
        tsConf.setTicketButtonBackgroundColour("#FFFFFF");
        tsConf.setTicketButtonTextColour("#3299CC");

        TicketInfoScreenConfiguration tiSConf = uiConfiguration.getTicketInfoScreenConfiguration();
        tiSConf.setNavigationBarBackgroundColour("#3F3F3F");
        tiSConf.setNavigationBarTintColour("#FFFFFF");
        tiSConf.setInactiveTabBackgroundColour("#808080");
        tiSConf.setInactiveTabTextColour("#FFFFFF");
    }

    /**
     * Used by isLoggedIn, activateTicket, the showTicket overloads, the price colour setters and
     * showTicketTest; these throw where the other methods would call onError.
     */
    private static void checkInstance() {
        if (sdkInstance == null) {
            throw new RuntimeException("Instance not created.");
        }
    }

    // Blocks screenshots while a ticket is shown
    private static final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            // The flag is added on start for any TicketActivity, however it was launched, so it is
            // in place before the window is shown in the foreground.
            if (activity instanceof TicketActivity) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The flag is cleared only when the ticket screen is destroyed, so it stays set
            // across pause and resume of the ticket screen.
            if (activity instanceof TicketActivity) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    };

    private static void activateItem(String ticketId) {
    }

    private static void isItemUsed(String ticketId) {
    }
}
