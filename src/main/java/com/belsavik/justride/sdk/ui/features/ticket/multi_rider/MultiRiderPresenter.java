/*
 * Drives the multi-rider ticket pager: onCreate rebuilds a pager adapter from the fragment
 * arguments or from saved state, onActivityCreated hands that adapter to the fragment and scrolls
 * to the initial ticket, and onSaveInstanceState writes the adapter's current values back under
 * the same five keys so the next onCreate can rebuild it. While the screen is resumed, a local
 * broadcast receiver forwards ticket-activated and validation-mode-changed events to the adapter
 * and fragment. onCreate must run before onActivityCreated and onSaveInstanceState, because both
 * use the pagerAdapter that restoreState creates.
 */
package com.belsavik.justride.sdk.ui.features.ticket.multi_rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belsavik.justride.sdk.exception.JustRideSdkException;
import com.belsavik.justride.sdk.ui.base.presenter.BaseFragmentPresenter;
import com.belsavik.justride.sdk.ui.configuration.UiConfiguration;
import com.belsavik.justride.sdk.ui.configuration.UiConfigurationHelper;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.TicketScreenConfiguration;
import com.belsavik.justride.sdk.ui.features.ticket.ValidationMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MultiRiderPresenter extends BaseFragmentPresenter<MultiRiderFragment> {

    /**
     * Bundle keys shared by the incoming arguments and the saved instance state. restoreState
     * demands all five, so whoever builds the arguments must supply every one of them.
     */
    private static final String KEY_INITIAL_TICKET_ID = "KEY_INITIAL_TICKET_ID";
    private static final String KEY_INITIAL_TICKET_PRODUCT_NAME = "KEY_INITIAL_TICKET_PRODUCT_NAME";
    private static final String KEY_INITIAL_TICKET_ACTIVE = "KEY_INITIAL_TICKET_ACTIVE";
    private static final String KEY_ACTIVE_TICKET_IDS = "KEY_ACTIVE_TICKET_IDS";
    private static final String KEY_ACTIVE_TICKET_PRODUCT_NAMES = "KEY_ACTIVE_TICKET_PRODUCT_NAMES";

    /**
     * The two actions the receiver is registered for; KEY_VALIDATION_MODE names the string extra
     * that carries a ValidationMode constant name with the mode-change action.
     */
    private static final String INTENT_ACTION_TICKET_ACTIVATED = "INTENT_ACTION_TICKET_ACTIVATED";
    private static final String INTENT_ACTION_VALIDATION_MODE_CHANGED = "INTENT_ACTION_VALIDATION_MODE_CHANGED";
    private static final String KEY_VALIDATION_MODE = "KEY_VALIDATION_MODE";

    private final UiConfiguration uiConfiguration;
    private final UiConfigurationHelper uiConfigurationHelper;
    private final MultiRiderPagerAdapter.Factory multiRiderPagerAdapterFactory;

    /**
     * Set by restoreState during onCreate and replaced on every onCreate; null before that, so the
     * lifecycle methods below that use it depend on onCreate having run.
     */
    private MultiRiderPagerAdapter pagerAdapter;

    /**
     * Kept in a field so that the same instance registered in onResume is the one unregistered in
     * onPause.
     */
    private LocalBroadcastReceiver localBroadcastReceiver;

    /**
     * Holds the three shared collaborators and, in create, passes them with the given fragment to
     * the private constructor, so each fragment gets its own presenter.
     */
    public static class Factory
        extends BaseFragmentPresenter.Factory<MultiRiderFragment, MultiRiderPresenter> {
        private final UiConfiguration uiConfiguration;
        private final UiConfigurationHelper uiConfigurationHelper;
        private final MultiRiderPagerAdapter.Factory multiRiderPagerAdapterFactory;

        public Factory(
            final UiConfiguration uiConfiguration,
            final UiConfigurationHelper uiConfigurationHelper,
            final MultiRiderPagerAdapter.Factory multiRiderPagerAdapterFactory
        ) {
            this.uiConfiguration = uiConfiguration;
            this.uiConfigurationHelper = uiConfigurationHelper;
            this.multiRiderPagerAdapterFactory = multiRiderPagerAdapterFactory;
        }

        @Override
        public MultiRiderPresenter create(MultiRiderFragment fragment) {
            return new MultiRiderPresenter(
                fragment,
                uiConfiguration,
                uiConfigurationHelper,
                multiRiderPagerAdapterFactory
            );
        }
    }

    private MultiRiderPresenter(
        final MultiRiderFragment fragment,
        final UiConfiguration uiConfiguration,
        final UiConfigurationHelper uiConfigurationHelper,
        final MultiRiderPagerAdapter.Factory multiRiderPagerAdapterFactory
    ) {
        super(fragment);
        this.uiConfiguration = uiConfiguration;
        this.uiConfigurationHelper = uiConfigurationHelper;
        this.multiRiderPagerAdapterFactory = multiRiderPagerAdapterFactory;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh screen reads its launch arguments. After recreation the saved state is used
        // instead, because it holds the adapter's values at save time rather than the values at
        // launch.
        final Bundle stateBundle = savedInstanceState == null
            ? fragment.getArguments()
            : savedInstanceState;

        restoreState(stateBundle);

        // Built once per onCreate; it holds the presenter only weakly (see
        // LocalBroadcastReceiver).
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_TICKET_ACTIVATED);
        intentFilter.addAction(INTENT_ACTION_VALIDATION_MODE_CHANGED);
        // Registering here and unregistering in onPause means broadcasts sent while the screen is
        // paused are never delivered to this presenter.
        LocalBroadcastManager.getInstance(fragment.getContext()).registerReceiver(
            localBroadcastReceiver,
            intentFilter
        );
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(fragment.getContext()).unregisterReceiver(
            localBroadcastReceiver
        );
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The values are read back from the adapter, not from the original arguments, so any
        // change the adapter made after launch (for example after onInitialTicketActivated) is
        // carried into the recreated screen.
        outState.putString(KEY_INITIAL_TICKET_ID, pagerAdapter.getInitialTicketId());
        outState.putString(
            KEY_INITIAL_TICKET_PRODUCT_NAME,
            pagerAdapter.getInitialTicketProductName()
        );
        outState.putBoolean(KEY_INITIAL_TICKET_ACTIVE, pagerAdapter.isInitialTicketActive());
        outState.putStringArrayList(KEY_ACTIVE_TICKET_IDS, pagerAdapter.getActiveTicketIds());
        outState.putStringArrayList(
            KEY_ACTIVE_TICKET_PRODUCT_NAMES,
            pagerAdapter.getActiveTicketProductNames()
        );
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The visible list is refreshed first so that getTicketPosition searches the current list.
        // The position is computed before initialisePager and is applied only after the fragment
        // has its adapter.
        pagerAdapter.refreshVisibleTicketsList();

        final int initialTicketPosition = pagerAdapter.getTicketPosition(
            pagerAdapter.getInitialTicketId()
        );

        fragment.initialisePager(pagerAdapter);

        fragment.setPagerPosition(initialTicketPosition);
    }

    /* package */
    TicketScreenConfiguration getScreenConfiguration() {
        // Package-private accessors that let the fragment style itself from the ticket screen
        // configuration and its helper.
        return uiConfiguration.getTicketScreenConfiguration();
    }

    /* package */
    UiConfigurationHelper getUiConfigurationHelper() {
        return uiConfigurationHelper;
    }

    /**
     * Checks the bundle and then each key in turn, throwing JustRideSdkException at the first one
     * that is missing; for example, a bundle that lacks both list keys fails with the "active
     * ticket IDs" message. containsKey checks only that a key is present, so a key stored with a
     * null value passes and the null reaches the factory.
     */
    private void restoreState(final Bundle stateBundle) {
        if (stateBundle == null) {
            throw new JustRideSdkException("Cannot load MultiRider screen with null bundle.");
        }

        if (!stateBundle.containsKey(KEY_INITIAL_TICKET_ID)) {
            throw new JustRideSdkException(
                "Cannot load MultiRider screen without \"initial ticket ID\" value."
            );
        }
        final String initialTicketId = stateBundle.getString(KEY_INITIAL_TICKET_ID);

        if (!stateBundle.containsKey(KEY_INITIAL_TICKET_PRODUCT_NAME)) {
            throw new JustRideSdkException(
                "Cannot load MultiRider screen without \"initial ticket product name\" value."
            );
        }
        final String initialTicketProductName = stateBundle.getString(
            KEY_INITIAL_TICKET_PRODUCT_NAME
        );

        if (!stateBundle.containsKey(KEY_INITIAL_TICKET_ACTIVE)) {
            throw new JustRideSdkException(
                "Cannot load MultiRider screen without \"initial ticket active\" value."
            );
        }
        final boolean initialTicketActive = stateBundle.getBoolean(KEY_INITIAL_TICKET_ACTIVE);

        if (!stateBundle.containsKey(KEY_ACTIVE_TICKET_IDS)) {
            throw new JustRideSdkException(
                "Cannot load MultiRider screen without \"active ticket IDs\" value."
            );
        }
        final ArrayList<String> activeTicketIds = stateBundle.getStringArrayList(
            KEY_ACTIVE_TICKET_IDS
        );

        if (!stateBundle.containsKey(KEY_ACTIVE_TICKET_PRODUCT_NAMES)) {
            throw new JustRideSdkException(
                "Cannot load MultiRider screen without \"active ticket product names\" value."
            );
        }
        final ArrayList<String> activeTicketProductNames = stateBundle.getStringArrayList(
            KEY_ACTIVE_TICKET_PRODUCT_NAMES
        );

        // The child fragment manager is passed so that the pager's pages are nested under this
        // fragment rather than under its activity.
        pagerAdapter = multiRiderPagerAdapterFactory.create(
            fragment.getJustrideSDK(),
            fragment.getChildFragmentManager(),
            initialTicketId,
            initialTicketProductName,
            initialTicketActive,
            activeTicketIds,
            activeTicketProductNames
        );
    }

    /**
     * Static, and holds the presenter through a WeakReference, so the registered receiver does not
     * by itself keep the presenter and its fragment reachable.
     */
    private static class LocalBroadcastReceiver extends BroadcastReceiver {

        private final WeakReference<MultiRiderPresenter> weakReferenceMultiRiderPresenter;

        private LocalBroadcastReceiver(final MultiRiderPresenter multiRiderPresenter) {
            weakReferenceMultiRiderPresenter = new WeakReference<>(multiRiderPresenter);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final MultiRiderPresenter presenter = weakReferenceMultiRiderPresenter.get();

            // If the presenter has already been collected, the broadcast is ignored.
            if (presenter == null) {
                return;
            }

            // The filter admits only these two actions, so each delivered intent takes exactly one
            // branch.
            if (intent.getAction().equals(INTENT_ACTION_TICKET_ACTIVATED)) {
                // The adapter is updated before the indicator is refreshed, so the indicator is
                // redrawn from the adapter's updated state.
                presenter.pagerAdapter.onInitialTicketActivated();
                presenter.fragment.refreshPagerIndicator();
            } else if (intent.getAction().equals(INTENT_ACTION_VALIDATION_MODE_CHANGED)) {
                // valueOf throws IllegalArgumentException if the extra names no constant, and
                // NullPointerException if the extra is absent.
                final ValidationMode validationMode = ValidationMode.valueOf(
                    intent.getStringExtra(KEY_VALIDATION_MODE)
                );
                presenter.pagerAdapter.setValidationMode(validationMode);
            }
        }

    }

}
