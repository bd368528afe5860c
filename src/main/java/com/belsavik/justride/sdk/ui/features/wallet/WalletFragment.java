/*
 * Shows the wallet's ticket list with two segmented buttons that switch between current tickets
 * and history, a sync menu item, and separate loading, empty and error hint panels.
 * onActivityCreated looks up and styles the views through the presenter, which supplies the
 * configuration, list adapter, state and history flag. The presenter calls updateViews, the toast
 * methods and updateTicketsList to reflect changes. updateViews shows exactly one of the four
 * panels, chosen from the presenter's state and whether the list is empty.
 */
package com.belsavik.justride.sdk.ui.features.wallet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.R;
import com.belsavik.justride.sdk.ui.base.fragments.BasePresentedFragment;
import com.belsavik.justride.sdk.ui.configuration.UiConfigurationHelper;
import com.belsavik.justride.sdk.ui.configuration.screens.base.Font;
import com.belsavik.justride.sdk.ui.configuration.screens.wallet.WalletScreenConfiguration;

@Deprecated
public final class WalletFragment extends BasePresentedFragment<WalletFragment, WalletPresenter> {

    /**
     * Flags put into every new bundle, both false. They are package-visible so other classes in
     * this package can read the same keys.
     */
    static final String KEY_HAS_SYNCED = "KEY_HAS_SYNCED";
    static final String KEY_SHOWING_HISTORY = "KEY_SHOWING_HISTORY";

    /* package */
    enum State {
        LOADING,
        LOADED,
        ERROR
    }

    private View loadingContainer;
    private ImageView loadingHintIcon;
    private TextView loadingHintLabel;
    private View emptyContainer;
    private ImageView emptyHintIcon;
    private TextView emptyHintLabel;
    private View errorContainer;
    private ImageView errorHintIcon;
    private TextView errorHintLabel;
    private RecyclerView recyclerView;
    private Button ticketsButton;
    private Button historyButton;

    /**
     * Public entry point: builds the default bundle and then the fragment.
     */
    public static WalletFragment create(final AndroidJustRideSdk justRideSdk) {
        final Bundle bundle = createBundle(justRideSdk);
        return create(bundle);
    }

    /* package */
    static WalletFragment create(final Bundle bundle) {
        final WalletFragment walletFragment = new WalletFragment();
        walletFragment.setArguments(bundle);
        return walletFragment;
    }

    /**
     * Starts from the base class's SDK bundle and adds both flags as false, so a new wallet begins
     * unsynced and on the tickets tab.
     */
    protected static Bundle createBundle(final AndroidJustRideSdk justRideSDK) {
        final Bundle bundle = BasePresentedFragment.createBundle(justRideSDK);
        bundle.putBoolean(KEY_HAS_SYNCED, false);
        bundle.putBoolean(KEY_SHOWING_HISTORY, false);
        return bundle;
    }

    @SuppressWarnings("unused")
    public WalletFragment() {
        // The public no-argument constructor lets the framework recreate the fragment. The factory
        // class lets the base class build the matching presenter.
        super(WalletPresenter.Factory.class);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the framework would not call onCreateOptionsMenu, and the sync item would
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_wallet, container, false);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.wallet, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The sync icon is tinted with the navigation bar tint colour each time the menu is
        // prepared, so it matches the action bar set up by WalletActivity.
        final String colourHex = presenter.getScreenConfiguration().getNavigationBarTintColour();

        presenter.getUiConfigurationHelper().applyDrawable(
            menu.findItem(R.id.menu_item_sync_wallet),
            getResources(),
            R.drawable.com_belsavik_justride_sdk_icon_sync_white,
            colourHex
        );
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns true to consume the sync tap; every other item goes to the superclass.
        if (item.getItemId() == R.id.menu_item_sync_wallet) {
            presenter.syncTickets();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These fields must be assigned before initialiseRecyclerView and applyConfiguration,
        // which use them. The three hint panels reuse the ids hint_icon and hint_label, so each
        // icon and label is looked up inside its own container to get the right one.
        ticketsButton = getViewById(R.id.wallet_tickets_button);
        historyButton = getViewById(R.id.wallet_history_button);

        loadingContainer = getViewById(R.id.wallet_loading_container);
        loadingHintIcon = loadingContainer.findViewById(R.id.hint_icon);
        loadingHintLabel = loadingContainer.findViewById(R.id.hint_label);

        emptyContainer = getViewById(R.id.wallet_empty_container);
        emptyHintIcon = emptyContainer.findViewById(R.id.hint_icon);
        emptyHintLabel = emptyContainer.findViewById(R.id.hint_label);

        errorContainer = getViewById(R.id.wallet_error_container);
        errorHintIcon = errorContainer.findViewById(R.id.hint_icon);
        errorHintLabel = errorContainer.findViewById(R.id.hint_label);

        recyclerView = getViewById(R.id.wallet_recycler_view);

        initialiseRecyclerView();
        applyConfiguration();

        // Each button asks for its own tab. A tap on the tab already shown returns early in
        // updateTicketsList.
        ticketsButton.setOnClickListener(view -> updateTicketsList(false));
        historyButton.setOnClickListener(view -> updateTicketsList(true));
    }

    private void initialiseRecyclerView() {
        recyclerView.setAdapter(presenter.getWalletListAdapter());
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, which
        // lets it skip some layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void applyConfiguration() {
        applyRootContainerBackgroundColour();
        applySegmentedControlFont();
        applyHintStyling();
        updateButtons();
    }

    private void applyRootContainerBackgroundColour() {
        final String backgroundColourHex = presenter.getScreenConfiguration()
                                                    .getBackgroundColour();
        // Color.parseColor throws IllegalArgumentException if the configured colour cannot be
        // parsed.
        final int backgroundColour = Color.parseColor(backgroundColourHex);

        getViewById(R.id.wallet_root_container).setBackgroundColor(backgroundColour);
    }

    private void applySegmentedControlFont() {
        final WalletScreenConfiguration screenConfiguration = presenter.getScreenConfiguration();
        final UiConfigurationHelper uiConfigurationHelper = presenter.getUiConfigurationHelper();

        final Font font = screenConfiguration.getSegmentedControlFont();

        uiConfigurationHelper.applyFont(ticketsButton, font);
        uiConfigurationHelper.applyFont(historyButton, font);
    }

    private void applyHintStyling() {
        final WalletScreenConfiguration screenConfiguration = presenter.getScreenConfiguration();
        final UiConfigurationHelper uiConfigurationHelper = presenter.getUiConfigurationHelper();

        final Font font = screenConfiguration.getHintLabelFont();

        // All three icons are tinted with the hint font's colour, so each icon matches the label
        // under it.
        uiConfigurationHelper.applyDrawable(
            loadingHintIcon,
            getResources(),
            R.drawable.com_belsavik_justride_sdk_icon_sync_white,
            font.getColor()
        );
        uiConfigurationHelper.applyDrawable(
            emptyHintIcon,
            getResources(),
            R.drawable.com_belsavik_justride_sdk_icon_info_white,
            font.getColor()
        );
        uiConfigurationHelper.applyDrawable(
            errorHintIcon,
            getResources(),
            R.drawable.com_belsavik_justride_sdk_icon_error_white,
            font.getColor()
        );

        uiConfigurationHelper.applyFont(loadingHintLabel, font);
        uiConfigurationHelper.applyFont(emptyHintLabel, font);
        uiConfigurationHelper.applyFont(errorHintLabel, font);
    }

    /* package */
    void updateViews() {
        final State currentState = presenter.getState();
        // Every branch sets all four visibilities, so the result does not depend on what was
        // visible before. A null state would throw NullPointerException at the switch.
        switch (currentState) {
            case LOADING:
                loadingContainer.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                break;
            case LOADED:
                if (presenter.isTicketsListEmpty()) {
                    loadingContainer.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    errorContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);

                    // The empty message depends on the tab, so switching tabs with an empty list
                    // still shows the correct text.
                    final @StringRes int emptyHintTextResId = presenter.isShowingHistory()
                        ? R.string.com_belsavik_justride_sdk_wallet_empty_history
                        : R.string.com_belsavik_justride_sdk_wallet_empty_tickets;

                    emptyHintLabel.setText(emptyHintTextResId);
                } else {
                    loadingContainer.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                break;
            case ERROR:
                loadingContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /* package */
    void showSyncStartedToast() {
        final String message = getString(R.string.com_belsavik_justride_sdk_wallet_sync_started);
        // The sync-started message uses a short toast; the failure message below uses a long one,
        // so the error stays on screen longer.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /* package */
    void showSyncFailedToast() {
        final String message = getString(R.string.com_belsavik_justride_sdk_wallet_sync_error);
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /* package */
    void updateTicketsList(final boolean showHistory) {
        // Example: while the tickets tab is showing (false), tapping the tickets button calls
        // updateTicketsList(false) and returns here without restyling anything.
        if (presenter.isShowingHistory() == showHistory) {
            // Nothing to do, we can bail
            return;
        }

        // Set the new state
        presenter.setShowingHistory(showHistory);

        // Update the views
        updateViews();

        // Update the segmented buttons
        updateButtons();
    }

    /**
     * The selected button gets a white fill with text in the screen background colour, and the
     * deselected button gets the background colour with white text. For example, while history is
     * showing, the tickets button takes the configured background and white text, and the history
     * button becomes white with background-coloured text. The corner radius goes in the first and
     * last corner arguments for the left button and in the middle two for the right button.
     */
    private void updateButtons() {
        final WalletScreenConfiguration screenConfiguration = presenter.getScreenConfiguration();
        final UiConfigurationHelper uiConfigurationHelper = presenter.getUiConfigurationHelper();

        // Set up some colour constants
        final boolean isShowingHistory = presenter.isShowingHistory();
        final String selectedBackgroundColor = "#FFFFFF";
        final String deselectedBackgroundColour = screenConfiguration.getBackgroundColour();
        final String deselectedTextColour = "#FFFFFF";
        final String selectedTextColour = screenConfiguration.getBackgroundColour();

        // Styling for LEFT button
        uiConfigurationHelper.applyBackgroundColour(
            ticketsButton,
            selectedBackgroundColor,
            isShowingHistory ? deselectedBackgroundColour : selectedBackgroundColor,
            screenConfiguration.getSegmentedControlCornerRadius(),
            0,
            0,
            screenConfiguration.getSegmentedControlCornerRadius()
        );

        // Styling for RIGHT button
        uiConfigurationHelper.applyBackgroundColour(
            historyButton,
            selectedBackgroundColor,
            isShowingHistory ? selectedBackgroundColor : deselectedBackgroundColour,
            0,
            screenConfiguration.getSegmentedControlCornerRadius(),
            screenConfiguration.getSegmentedControlCornerRadius(),
            0
        );

        // Set the button text colours
        ticketsButton.setTextColor(Color.parseColor(
            isShowingHistory ? deselectedTextColour : selectedTextColour
        ));
        // The text colours mirror the fills chosen above, so text stays readable against whichever
        // fill a button has.
        historyButton.setTextColor(Color.parseColor(
            isShowingHistory ? selectedTextColour : deselectedTextColour
        ));
    }

}
