/*
 * Binds a list of tickets to card-style rows in a RecyclerView and reports taps on a row by its
 * position. A Factory holds the shared screen configuration and styling helper and builds an
 * adapter for a given click listener. setItems replaces the adapter's own list and rebinds every
 * row. Each bind first writes the texts and visibilities from the ticket, then restyles fonts,
 * colours and corners from the ticket state. ViewHolder looks up the row's child views once and
 * forwards clicks to the listener.
 */
package com.belsavik.justride.sdk.ui.features.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belsavik.justride.sdk.R;
import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.internal.models.ticket.Route;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.ui.configuration.UiConfigurationHelper;
import com.belsavik.justride.sdk.ui.configuration.screens.base.Font;
import com.belsavik.justride.sdk.ui.configuration.screens.wallet.WalletScreenConfiguration;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A specific {@link RecyclerView.Adapter} for the wallet screen used to display list of wallet items
 */
public class WalletListAdapter extends RecyclerView.Adapter<WalletListAdapter.ViewHolder> {

    /**
     * Supplies the corner radius and the base fonts. Each font's colour is replaced per ticket
     * state before it is applied.
     */
    private final WalletScreenConfiguration walletScreenConfiguration;
    private final UiConfigurationHelper uiConfigurationHelper;

    /**
     * The same listener is handed to every ViewHolder this adapter creates.
     */
    private final WalletListItemClickListener walletListItemClickListener;

    /**
     * Owned by the adapter. setItems copies the caller's elements into it, so later changes to the
     * caller's list are not seen until setItems runs again.
     */
    private final List<Ticket> tickets;
    private final DateFormat dateFormat;

    /**
     * Private, so instances are built through Factory.create.
     */
    private WalletListAdapter(
            WalletScreenConfiguration walletScreenConfiguration,
            UiConfigurationHelper uiConfigurationHelper,
            WalletListItemClickListener walletListItemClickListener) {
        this.walletScreenConfiguration = walletScreenConfiguration;
        this.uiConfigurationHelper = uiConfigurationHelper;
        this.walletListItemClickListener = walletListItemClickListener;
        // Short date plus short time in the default locale. It is built once and shared by both
        // date helpers below.
        this.dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.SHORT);
        this.tickets = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the layout's root parameters resolve.
        final View view = inflater.inflate(R.layout.list_item_wallet, parent, false);
        return new ViewHolder(view, walletListItemClickListener);
    }

    @Override
    public void onBindViewHolder(
            @NonNull ViewHolder holder,
            int position) {
        // Holders are recycled, so every text, visibility and style is set again on each bind. Any
        // branch that skipped a property would show the previous ticket's value. Content is
        // written first, then styling.
        final Ticket ticket = getItem(position);
        populateViews(holder, ticket);
        applyConfiguration(holder, ticket);
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    boolean isEmpty() {
        return tickets.isEmpty();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    Ticket getItem(int position) {
        return tickets.get(position);
    }

    /**
     * Clears, then copies, then calls notifyDataSetChanged, which rebinds all rows without item
     * animations.
     */
    void setItems(List<Ticket> tickets) {
        this.tickets.clear();
        this.tickets.addAll(tickets);
        notifyDataSetChanged();
    }

    private void populateViews(
            @NonNull ViewHolder holder,
            @NonNull Ticket ticket) {
        // Only the status text takes the state from here. updateValidUntilText reads the state
        // again from the ticket.
        final TicketState state = ticket.getState();
        updateFareTypeText(holder, ticket);
        updateStatusText(holder, state);
        updateNameText(holder, ticket);
        updateRouteText(holder, ticket);
        updateValidUntilText(holder, ticket);
    }

    private void applyConfiguration(
            @NonNull ViewHolder holder,
            @NonNull Ticket ticket) {
        final TicketState state = ticket.getState();
        // Two flags drive all styling. isFinalized changes the station, name, via and validity
        // text colours. isActive, from isActiveOrPendingActive, changes the top bar, separator,
        // fare type and status colours.
        final boolean isFinalized = state.isFinalized();
        final boolean isActive = state.isActiveOrPendingActive();

        applyRootViewCornerRadius(holder);
        applyTicketTopBarCornerRadius(holder, isActive);

        applySeparatorBackgroundColour(holder, isActive);

        // The from-to icon is tinted with the via label's colour, so it follows the same
        // finalized/not-finalized switch as the station text.
        uiConfigurationHelper.applyDrawable(
                holder.fromToImageView,
                holder.getContext().getResources(),
                R.drawable.com_belsavik_justride_sdk_icon_from_to_white,
                getViaStationLabelFont(isFinalized).getColor()
        );
        uiConfigurationHelper.applyFont(
                holder.destination,
                getDestinationStationLabelFont(isFinalized)
        );
        uiConfigurationHelper.applyFont(
                holder.fareType,
                getFareTypeLabelFont(isActive)
        );
        uiConfigurationHelper.applyFont(
                holder.origin,
                getOriginStationLabelFont(isFinalized)
        );
        uiConfigurationHelper.applyFont(
                holder.name,
                getProductNameLabelFont(isFinalized)
        );
        uiConfigurationHelper.applyFont(
                holder.status,
                getStatusLabelFont(isActive)
        );
        uiConfigurationHelper.applyFont(
                holder.validity,
                getValidityLabelFont(isFinalized)
        );
        uiConfigurationHelper.applyFont(
                holder.via,
                getViaStationLabelFont(isFinalized)
        );
    }

    private void applyRootViewCornerRadius(@NonNull ViewHolder holder) {
        final int cornerRadius = walletScreenConfiguration.getTicketCornerRadius();
        // The whole card gets a white background, rounded with the configured radius.
        final int backgroundColor = ContextCompat.getColor(holder.getContext(), android.R.color.white);
        uiConfigurationHelper.applyBackgroundColour(holder.rootView, backgroundColor, cornerRadius);
    }

    private void applyTicketTopBarCornerRadius(
            @NonNull ViewHolder holder,
            boolean isTicketActive) {
        final int cornerRadius = walletScreenConfiguration.getTicketCornerRadius();
        // The bar is white when not active, the same as the card. The first two radius arguments
        // get the configured radius and the last two get 0.
        final String backgroundColor = isTicketActive ? "#61D86C" : "#FFFFFF";
        uiConfigurationHelper.applyBackgroundColour(holder.topBar, backgroundColor, cornerRadius, cornerRadius, 0, 0);
    }

    private void applySeparatorBackgroundColour(@NonNull ViewHolder holder, boolean isActive) {
        // Uses the same colour as the active top bar, and a different one when not active.
        final String backgroundColor = isActive ? "#61D86C" : "#AEAEAE";
        uiConfigurationHelper.applyBackgroundColour(holder.separator, backgroundColor);
    }

    private void updateFareTypeText(
            @NonNull ViewHolder holder,
            @NonNull Ticket ticket) {
        final String fareType = ticket.getFareType();
        holder.fareType.setText(fareType);
    }

    private void updateStatusText(
            @NonNull ViewHolder holder,
            @NonNull TicketState state) {
        String status;
        // PENDING_ACTIVE and ACTIVE share one label. Any state not listed gets an empty string, so
        // a recycled row never keeps the previous ticket's status.
        switch (state) {
            case BEFORE_VP: {
                status = holder.getContext().getString(R.string.com_belsavik_justride_sdk_wallet_ticket_status_before_valid);
                break;
            }
            case LIVE: {
                status = holder.getContext().getString(R.string.com_belsavik_justride_sdk_wallet_ticket_status_inactive);
                break;
            }
            case LIVE_UNUSABLE: {
                status = holder.getContext().getString(R.string.com_belsavik_justride_sdk_wallet_ticket_status_unavailable);
                break;
            }
            case PENDING_ACTIVE:
            case ACTIVE: {
                status = holder.getContext().getString(R.string.com_belsavik_justride_sdk_wallet_ticket_status_active);
                break;
            }
            case CANCELLED: {
                status = holder.getContext().getString(R.string.com_belsavik_justride_sdk_wallet_ticket_status_cancelled);
                break;
            }
            case REFUNDED: {
                status = holder.getContext().getString(R.string.com_belsavik_justride_sdk_wallet_ticket_status_refunded);
                break;
            }
            case USED: {
                status = holder.getContext().getString(R.string.com_belsavik_justride_sdk_wallet_ticket_status_used);
                break;
            }
            case EXPIRED: {
                status = holder.getContext().getString(R.string.com_belsavik_justride_sdk_wallet_ticket_status_expired);
                break;
            }
            default: {
                status = "";
                break;
            }
        }
        holder.status.setText(status);
    }

    private void updateNameText(
            @NonNull ViewHolder holder,
            @NonNull Ticket ticket) {
        final String name = ticket.getProductName();
        holder.name.setText(name);
    }

    private void updateRouteText(
            @NonNull ViewHolder holder,
            @NonNull Ticket ticket) {
        final Route route = ticket.getRoute();
        // A ticket without a route hides the whole origin/destination block. With a route, via
        // visibility is set in both branches because the row may be recycled.
        if (route != null) {
            final String origin = route.getOriginStation().getName();
            final String destination = route.getDestinationStation().getName();
            final String originZone = route.getOriginStation().getZoneId();
            final String destinationZone = route.getDestinationStation().getZoneId();

            // Name and zone id are joined by one space. For example, name "A" with zone "1" shows
            // "A 1".
            holder.origin.setText(origin + " " + originZone);
            holder.destination.setText(destination + " " + destinationZone);

            if (route.getAvailableViaStations() != null && !route.getAvailableViaStations().isEmpty()) {
                // Only the first available via station is shown, even when several exist.
                final StationInternal selectedVia = route.getAvailableViaStations().get(0);
                final String viaStationName = selectedVia.getName();
                holder.via.setText(
                        holder.getContext().getString(R.string.com_belsavik_justride_sdk_wallet_ticket_via_station, viaStationName)
                );
                holder.via.setVisibility(View.VISIBLE);
            } else {
                holder.via.setVisibility(View.GONE);
            }
            holder.routeContainer.setVisibility(View.VISIBLE);
        } else {
            holder.routeContainer.setVisibility(View.GONE);
        }
    }

    private void updateValidUntilText(
            @NonNull ViewHolder holder,
            @NonNull Ticket ticket) {
        final TicketState state = ticket.getState();
        // States that are not yet finalized show "valid until" with the expiry time. The four
        // finalized states show their own label with the finalization time. Any other state clears
        // the text.
        switch (state) {
            case BEFORE_VP:
            case LIVE:
            case LIVE_UNUSABLE:
            case PENDING_ACTIVE:
            case ACTIVE:
                holder.validity.setText(holder.getContext().getString(
                        R.string.com_belsavik_justride_sdk_wallet_ticket_valid_until,
                        getValidToFormattedDateTime(ticket)));
                break;
            case CANCELLED:
                holder.validity.setText(holder.getContext().getString(
                        R.string.com_belsavik_justride_sdk_wallet_ticket_date_cancelled,
                        getFinalizationFormattedDateTime(ticket)));
                break;
            case REFUNDED:
                holder.validity.setText(holder.getContext().getString(
                        R.string.com_belsavik_justride_sdk_wallet_ticket_date_refunded,
                        getFinalizationFormattedDateTime(ticket)));
                break;
            case USED:
                holder.validity.setText(holder.getContext().getString(
                        R.string.com_belsavik_justride_sdk_wallet_ticket_date_used,
                        getFinalizationFormattedDateTime(ticket)));
                break;
            case EXPIRED:
                holder.validity.setText(holder.getContext().getString(
                        R.string.com_belsavik_justride_sdk_wallet_ticket_date_expired,
                        getFinalizationFormattedDateTime(ticket)));
                break;
            default:
                holder.validity.setText("");
        }
    }

    /**
     * A usage period expiry, when present, takes priority over the end of the validity period. So
     * a ticket with both shows the usage expiry even if the validity period ends later. Both
     * values are passed to Date as epoch milliseconds.
     */
    private String getValidToFormattedDateTime(@NonNull Ticket ticket) {
        final Date date;
        if (ticket.getUsagePeriodExpiry() != null) {
            date = new Date(ticket.getUsagePeriodExpiry());
        } else {
            date = new Date(ticket.getValidityPeriod().getValidToTimestamp());
        }
        return dateFormat.format(date);
    }

    private String getFinalizationFormattedDateTime(@NonNull Ticket ticket) {
        // The finalization timestamp is treated as epoch milliseconds and formatted with the
        // shared short date-time format.
        final Date date = new Date(ticket.getFinalizationTimestamp());
        return dateFormat.format(date);
    }

    /**
     * Keeps the configured size, style and typeface, and uses #C7C7C7 for finalized tickets and
     * #000000 otherwise. Origin, product name and via follow the same rule.
     */
    private Font getDestinationStationLabelFont(boolean isFinalized) {
        return getLabelFont(
                walletScreenConfiguration.getDestinationStationLabelFont(),
                isFinalized ? "#C7C7C7" : "#000000");
    }

    /**
     * Keyed on isActive rather than isFinalized, so it changes together with the top bar colour.
     */
    private Font getFareTypeLabelFont(boolean isActive) {
        return getLabelFont(
                walletScreenConfiguration.getFareTypeLabelFont(),
                isActive ? "#FFFFFF" : "#000000");
    }

    private Font getOriginStationLabelFont(boolean isFinalized) {
        return getLabelFont(
                walletScreenConfiguration.getOriginStationLabelFont(),
                isFinalized ? "#C7C7C7" : "#000000");
    }

    private Font getProductNameLabelFont(boolean isFinalized) {
        return getLabelFont(
                walletScreenConfiguration.getProductNameLabelFont(),
                isFinalized ? "#C7C7C7" : "#000000");
    }

    /**
     * Unlike the other labels, status is never #000000. It is #FFFFFF when active and #C7C7C7 in
     * every other state.
     */
    private Font getStatusLabelFont(boolean isActive) {
        return getLabelFont(
                walletScreenConfiguration.getStatusLabelFont(),
                isActive ? "#FFFFFF" : "#C7C7C7");
    }

    /**
     * Also supplies the tint for the from-to icon in applyConfiguration.
     */
    private Font getViaStationLabelFont(boolean isFinalized) {
        return getLabelFont(
                walletScreenConfiguration.getViaStationLabelFont(),
                isFinalized ? "#C7C7C7" : "#000000");
    }

    /**
     * The only label that uses #DE2A42, for finalized tickets.
     */
    private Font getValidityLabelFont(boolean isFinalized) {
        return getLabelFont(
                walletScreenConfiguration.getValidityLabelFont(),
                isFinalized ? "#DE2A42" : "#000000");
    }

    /**
     * Builds a new Font rather than changing the configured one, so the base fonts can be reused
     * on every bind. The base font's own colour is ignored.
     */
    private Font getLabelFont(@NonNull Font baseFont, @NonNull String color) {
        return new Font.Builder()
                .setColor(color)
                .setSizeSp(baseFont.getSizeSp())
                .setStyle(baseFont.getStyle())
                .setTypeface(baseFont.getTypeface())
                .build();
    }

    /**
     * Receives the adapter position. The caller can map it back to a ticket with getItem.
     */
    public interface WalletListItemClickListener {
        void onWalletListItemClick(int position);
    }

    /**
     * Keeps the screen-wide dependencies so each adapter only needs its own click listener.
     */
    public static class Factory {

        private final WalletScreenConfiguration walletScreenConfiguration;
        private final UiConfigurationHelper uiConfigurationHelper;

        public Factory(
                WalletScreenConfiguration walletScreenConfiguration,
                UiConfigurationHelper uiConfigurationHelper) {
            this.walletScreenConfiguration = walletScreenConfiguration;
            this.uiConfigurationHelper = uiConfigurationHelper;
        }

        public WalletListAdapter create(WalletListItemClickListener walletListItemClickListener) {
            return new WalletListAdapter(
                    walletScreenConfiguration,
                    uiConfigurationHelper,
                    walletListItemClickListener);
        }
    }

    /**
     * Holds the row's child views so binding avoids repeated findViewById calls. It also acts as
     * the row's click handler.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final WalletListItemClickListener walletListItemClickListener;

        private final View rootView;
        private final View topBar;
        private final TextView fareType;
        private final TextView status;
        private final TextView name;
        private final View separator;
        private final View routeContainer;
        private final TextView origin;
        private final ImageView fromToImageView;
        private final TextView destination;
        private final TextView via;
        private final TextView validity;

        ViewHolder(
                @NonNull View view,
                WalletListItemClickListener walletListItemClickListener) {
            super(view);
            this.walletListItemClickListener = walletListItemClickListener;

            // The item's root view is both the card that gets its background replaced and the
            // target for taps, so the whole card is clickable.
            this.rootView = view;
            this.topBar = view.findViewById(R.id.wallet_item_top_bar);
            this.fareType = view.findViewById(R.id.wallet_item_fare_type);
            this.status = view.findViewById(R.id.wallet_item_status);
            this.name = view.findViewById(R.id.wallet_item_name);
            this.separator = view.findViewById(R.id.wallet_item_separator);
            this.routeContainer = view.findViewById(R.id.wallet_item_route_container);
            this.origin = view.findViewById(R.id.wallet_item_origin);
            this.fromToImageView = view.findViewById(R.id.wallet_item_from_to_image_view);
            this.destination = view.findViewById(R.id.wallet_item_destination);
            this.via = view.findViewById(R.id.wallet_item_via);
            this.validity = view.findViewById(R.id.wallet_item_validity);
            this.rootView.setOnClickListener(this);
        }

        public Context getContext() {
            return rootView.getContext();
        }

        @Override
        public void onClick(View view) {
            // Returns NO_POSITION while the holder is being removed or a data change has not yet
            // been laid out. Such clicks are dropped instead of passing an invalid index to the
            // listener.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            walletListItemClickListener.onWalletListItemClick(position);
        }
    }
}
