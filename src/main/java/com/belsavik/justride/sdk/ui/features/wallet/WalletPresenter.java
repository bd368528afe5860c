/*
 * Drives the wallet screen: each resume runs a background job to read the wallet, keeps the full
 * ticket list, and gives the adapter either the available or the historical subset depending on
 * the history flag. After a successful load, if this screen has not synced yet, it starts a ticket
 * sync. Either sync outcome triggers another load, so the list is redrawn with the synced data.
 * The fragment reads the state (LOADING, LOADED, ERROR), the flags and the adapter through the
 * accessors and redraws in updateViews. onCreate must run before onResume, because the adapter
 * that loading fills is built there.
 */
package com.belsavik.justride.sdk.ui.features.wallet;

import android.os.Bundle;

import com.belsavik.justride.sdk.exception.JustRideSdkException;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.wallet.Wallet;
import com.belsavik.justride.sdk.jobs.AndroidJobExecutor;
import com.belsavik.justride.sdk.jobs.OnJobExecutedListener;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterAvailableTicketsFunction;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterHistoricalTicketsFunction;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.AvailableTicketsPrimaryStrategyFactory;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.Strategy;
import com.belsavik.justride.sdk.jobs.ticket.get.GetWalletJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;
import com.belsavik.justride.sdk.platform.jobs.CallBackOn;
import com.belsavik.justride.sdk.ui.base.presenter.BaseFragmentPresenter;
import com.belsavik.justride.sdk.ui.configuration.UiConfiguration;
import com.belsavik.justride.sdk.ui.configuration.UiConfigurationHelper;
import com.belsavik.justride.sdk.ui.configuration.screens.wallet.WalletScreenConfiguration;
import com.belsavik.justride.sdk.ui.features.ticket.multi_rider.MultiRiderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the wallet.
 */
public final class WalletPresenter extends BaseFragmentPresenter<WalletFragment>
    implements WalletListAdapter.WalletListItemClickListener {
    private final UiConfiguration uiConfiguration;
    private final UiConfigurationHelper uiConfigurationHelper;
    private final AndroidJobExecutor platformJobExecutor;
    private final GetWalletJob getWalletJob;
    private final SyncTicketsJobExecutor syncTicketsJobExecutor;
    private final FilterAvailableTicketsFunction.Factory filterAvailableTicketsFunctionFactory;
    private final FilterHistoricalTicketsFunction filterHistoricalTicketsFunction;
    private final WalletListAdapter.Factory walletListAdapterFactory;
    /**
     * Unfiltered tickets from the last successful wallet load, cleared and refilled on each
     * success so both filters run over the newest result.
     */
    private final List<Ticket> fullTicketList;
    private final AvailableTicketsPrimaryStrategyFactory availableTicketsPrimaryStrategyFactory;
    /**
     * Built once in the constructor so that onPause can pass the very same instances to
     * unregisterListener that execute received.
     */
    private final OnJobExecutedListener<Wallet> getWalletJobListener;
    private final OnJobExecutedListener<WalletStatus> syncTicketsJobListener;

    /**
     * Set to LOADING by restoreState when unset; only the wallet job callbacks move it to LOADED
     * or ERROR, and it is not written to the saved bundle.
     */
    private WalletFragment.State state;
    private boolean showingHistory;
    /**
     * Saved in the bundle so a recreated screen does not sync again, and already true when the
     * post-sync reload finishes, which ends the load-sync chain.
     */
    private boolean hasSynced;
    /**
     * Null until onCreate, so accessors that touch it throw a NullPointerException if called
     * earlier.
     */
    private WalletListAdapter walletListAdapter;

    /**
     * Holds the shared dependencies so that a presenter can be built for each fragment with only
     * the fragment supplied.
     */
    public static class Factory extends BaseFragmentPresenter.Factory<WalletFragment, WalletPresenter> {
        private final UiConfiguration uiConfiguration;
        private final UiConfigurationHelper uiConfigurationHelper;
        private final AndroidJobExecutor platformJobExecutor;
        private final GetWalletJob getWalletJob;
        private final SyncTicketsJobExecutor syncTicketsJobExecutor;
        private final FilterAvailableTicketsFunction.Factory filterAvailableTicketsFunctionFactory;
        private final FilterHistoricalTicketsFunction filterHistoricalTicketsFunction;
        private final WalletListAdapter.Factory walletListAdapterFactory;
        private final AvailableTicketsPrimaryStrategyFactory availableTicketsPrimaryStrategyFactory;

        public Factory(UiConfiguration uiConfiguration,
                       UiConfigurationHelper uiConfigurationHelper,
                       AndroidJobExecutor platformJobExecutor,
                       GetWalletJob getWalletJob,
                       SyncTicketsJobExecutor syncTicketsJobExecutor,
                       FilterAvailableTicketsFunction.Factory filterAvailableTicketsFunctionFactory,
                       FilterHistoricalTicketsFunction filterHistoricalTicketsFunction,
                       WalletListAdapter.Factory walletListAdapterFactory,
                       AvailableTicketsPrimaryStrategyFactory availableTicketsPrimaryStrategyFactory) {
            this.uiConfiguration = uiConfiguration;
            this.uiConfigurationHelper = uiConfigurationHelper;
            this.platformJobExecutor = platformJobExecutor;
            this.getWalletJob = getWalletJob;
            this.syncTicketsJobExecutor = syncTicketsJobExecutor;
            this.filterAvailableTicketsFunctionFactory = filterAvailableTicketsFunctionFactory;
            this.filterHistoricalTicketsFunction = filterHistoricalTicketsFunction;
            this.walletListAdapterFactory = walletListAdapterFactory;
            this.availableTicketsPrimaryStrategyFactory = availableTicketsPrimaryStrategyFactory;
        }

        @Override
        public WalletPresenter create(WalletFragment fragment) {
            return new WalletPresenter(
                    fragment,
                    uiConfiguration,
                    uiConfigurationHelper,
                    platformJobExecutor,
                    getWalletJob,
                    syncTicketsJobExecutor,
                    filterAvailableTicketsFunctionFactory,
                    filterHistoricalTicketsFunction,
                    walletListAdapterFactory,
                    availableTicketsPrimaryStrategyFactory);
        }
    }

    private WalletPresenter(WalletFragment fragment,
                            UiConfiguration uiConfiguration,
                            UiConfigurationHelper uiConfigurationHelper,
                            AndroidJobExecutor platformJobExecutor,
                            GetWalletJob getWalletJob,
                            SyncTicketsJobExecutor syncTicketsJobExecutor,
                            FilterAvailableTicketsFunction.Factory filterAvailableTicketsFunctionFactory,
                            FilterHistoricalTicketsFunction filterHistoricalTicketsFunction,
                            WalletListAdapter.Factory walletListAdapterFactory,
                            AvailableTicketsPrimaryStrategyFactory availableTicketsPrimaryStrategyFactory) {
        super(fragment);
        this.uiConfiguration = uiConfiguration;
        this.uiConfigurationHelper = uiConfigurationHelper;
        this.platformJobExecutor = platformJobExecutor;
        this.syncTicketsJobExecutor = syncTicketsJobExecutor;
        this.getWalletJob = getWalletJob;
        this.filterAvailableTicketsFunctionFactory = filterAvailableTicketsFunctionFactory;
        this.filterHistoricalTicketsFunction = filterHistoricalTicketsFunction;
        this.walletListAdapterFactory = walletListAdapterFactory;
        this.fullTicketList = new ArrayList<>();
        this.availableTicketsPrimaryStrategyFactory = availableTicketsPrimaryStrategyFactory;
        // A failed result leads to the error state; otherwise the wallet's tickets replace the
        // held list.
        this.getWalletJobListener = result -> {
            if (result.hasFailed()) {
                onGetWalletJobFailure();
                return;
            }
            onGetWalletJobSuccess(result.getSuccess().getTickets());
        };

        // Both outcomes reload the wallet; failure also shows a toast first.
        this.syncTicketsJobListener = result -> {
            if (result.hasFailed()) {
                onSyncTicketsFailure();
            } else {
                onSyncTicketsSuccess();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh screen takes its flags from the fragment arguments, and a recreated one takes
        // them from its saved state; either bundle must hold both flags or restoreState throws.
        restoreState(savedInstanceState == null ? fragment.getArguments() : savedInstanceState);
        // The adapter receives this presenter as its item click listener.
        walletListAdapter = walletListAdapterFactory.create(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading runs on every resume, not only on create, so returning to the screen reads the
        // wallet again.
        loadTickets();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listeners are the same objects passed to execute in loadTickets and syncTickets.
        platformJobExecutor.unregisterListener(getWalletJobListener);
        platformJobExecutor.unregisterListener(syncTicketsJobListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two flags are saved; the ticket list and state are rebuilt by the next load.
        outState.putBoolean(WalletFragment.KEY_SHOWING_HISTORY, showingHistory);
        outState.putBoolean(WalletFragment.KEY_HAS_SYNCED, hasSynced);
    }

    @Override
    public void onWalletListItemClick(final int position) {
        // The clicked ticket comes from the adapter's current list, which may be the history view.
        // The id and name lists hold only the active or pending-active available tickets,
        // index-aligned: for available tickets A (active), B (expired) and C (pending), ids are
        // [A, C] and names are [A's name, C's name].
        Ticket ticket = walletListAdapter.getItem(position);
        List<Ticket> availableTickets = getActiveTickets();
        ArrayList<String> ticketIds = new ArrayList<>(availableTickets.size());
        ArrayList<String> ticketNames = new ArrayList<>(availableTickets.size());
        for (Ticket t : availableTickets) {
            ticketIds.add(t.getId());
            ticketNames.add(t.getProductName());
        }
        MultiRiderActivity.startActivity(
                fragment.getJustrideSDK(),
                fragment.getContext(),
                ticket.getId(),
                ticket.getProductName(),
                ticket.getState().isActiveOrPendingActive(),
                ticketIds,
                ticketNames
        );
    }

    /**
     * Restores the history and sync flags from the given bundle.
     */
    private void restoreState(Bundle bundle) {
        // Only an unset state becomes LOADING; an existing value is kept.
        if (state == null) {
            state = WalletFragment.State.LOADING;
        }
        // A null bundle can only come from missing fragment arguments, since a non-null saved
        // state is used as it is.
        if (bundle == null) {
            throw new JustRideSdkException("Cannot load Wallet screen with null bundle.");
        }
        if (!bundle.containsKey(WalletFragment.KEY_SHOWING_HISTORY)) {
            throw new JustRideSdkException("Cannot load Wallet screen without \"showing history\" value.");
        }
        showingHistory = bundle.getBoolean(WalletFragment.KEY_SHOWING_HISTORY);
        if (!bundle.containsKey(WalletFragment.KEY_HAS_SYNCED)) {
            throw new JustRideSdkException("Cannot load Wallet screen without \"has synced\" value.");
        }
        hasSynced = bundle.getBoolean(WalletFragment.KEY_HAS_SYNCED);
    }

    /**
     * Gets a list of tickets from the wallet, filters them and then display them.
     */
    private void loadTickets() {
        // Views are updated before the job starts so the current state is drawn while it runs; on
        // later loads the state stays LOADED and the old list remains visible. The result arrives
        // on the main thread.
        fragment.updateViews();
        platformJobExecutor.execute(getWalletJob::execute, CallBackOn.MAIN_THREAD, getWalletJobListener);
    }

    private void onGetWalletJobSuccess(List<Ticket> tickets) {
        state = WalletFragment.State.LOADED;
        fullTicketList.clear();
        fullTicketList.addAll(tickets);
        // Adapter items are replaced before updateViews, which can read them through
        // isTicketsListEmpty.
        refreshTicketsList();
        fragment.updateViews();
        // Once the first sync has run, hasSynced is already true when its reload lands here, so no
        // further sync is started.
        if (!hasSynced) {
            syncTickets();
        }
    }

    private void onGetWalletJobFailure() {
        // The held ticket list and adapter items keep their previous contents.
        state = WalletFragment.State.ERROR;
        fragment.updateViews();
    }


    private void refreshTicketsList() {
        List<Ticket> filteredTickets = getFilteredTicketList();
        walletListAdapter.setItems(filteredTickets);
    }

    private List<Ticket> getFilteredTicketList() {
        if (showingHistory) {
            return getHistoricalTickets();
        } else {
            return getAvailableTickets();
        }
    }

    private List<Ticket> getAvailableTickets() {
        // The sort strategy is read from the screen configuration on each call, and a new filter
        // function is built around it.
        return filterAvailableTicketsFunctionFactory.create(getAvailableTicketsSortStrategy()).apply(fullTicketList);
    }

    private Strategy getAvailableTicketsSortStrategy() {
        return availableTicketsPrimaryStrategyFactory.create(getScreenConfiguration().getAvailableTicketsSortOrder());
    }

    private List<Ticket> getHistoricalTickets() {
        return filterHistoricalTicketsFunction.apply(fullTicketList);
    }

    /**
     * Narrows the available (not historical) tickets to those active or pending active, keeping
     * the filter's sort order.
     */
    private List<Ticket> getActiveTickets() {
        List<Ticket> availableTickets = getAvailableTickets();
        List<Ticket> activeTickets = new ArrayList<>();
        for (Ticket ticket : availableTickets) {
            if (ticket.getState().isActiveOrPendingActive()) {
                activeTickets.add(ticket);
            }
        }
        return activeTickets;
    }

    void syncTickets() {
        // Set before the job starts, so the reload that follows the sync result, even a failed
        // one, does not start another sync.
        hasSynced = true;
        fragment.showSyncStartedToast();
        platformJobExecutor.execute(syncTicketsJobExecutor, CallBackOn.MAIN_THREAD, syncTicketsJobListener);
    }

    private void onSyncTicketsFailure() {
        fragment.showSyncFailedToast();
        // The wallet is read again after a failed sync too, so the state and list come from a
        // fresh load rather than staying as they were.
        loadTickets();
    }

    private void onSyncTicketsSuccess() {
        loadTickets();
    }

    boolean isShowingHistory() {
        return showingHistory;
    }

    boolean isTicketsListEmpty() {
        // Reflects the filtered items last given to the adapter, not fullTicketList.
        return walletListAdapter.isEmpty();
    }

    public WalletFragment.State getState() {
        return state;
    }

    public UiConfigurationHelper getUiConfigurationHelper() {
        return uiConfigurationHelper;
    }

    WalletScreenConfiguration getScreenConfiguration() {
        return uiConfiguration.getWalletScreenConfiguration();
    }

    void setShowingHistory(boolean showingHistory) {
        // Refilters the held list without reading the wallet again; this method does not call
        // updateViews.
        this.showingHistory = showingHistory;
        refreshTicketsList();
    }

    WalletListAdapter getWalletListAdapter() {
        return walletListAdapter;
    }
}
