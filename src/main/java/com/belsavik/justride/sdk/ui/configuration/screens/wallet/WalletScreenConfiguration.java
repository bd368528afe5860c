/*
 * Holds the styling options for a wallet-style ticket list screen: hex colour strings, a Font for
 * each label, a ticket corner radius and the sort order for available tickets. Every field starts
 * with a built-in default, and each setter simply replaces one field, so a caller overrides only
 * what it needs and the getters return either the default or the last value set. Font setters do
 * not take a Font directly; they hand the current Font plus the new typeface, size and style to
 * the inherited getFont helper and store whatever it returns.
 */
package com.belsavik.justride.sdk.ui.configuration.screens.wallet;

import android.graphics.Typeface;

import com.belsavik.justride.sdk.jobs.ticket.get.AvailableTicketsSortOrder;
import com.belsavik.justride.sdk.ui.configuration.screens.base.BaseScreenConfiguration;
import com.belsavik.justride.sdk.ui.configuration.screens.base.Font;

@Deprecated
public final class WalletScreenConfiguration extends BaseScreenConfiguration {

    /**
     * Colour defaults are "#RRGGBB" hex strings, and the colour setters store any string they are
     * given without checking its format.
     */
    private String backgroundColour = "#FF4444";
    /**
     * Each default Font is built from a number, a typeface, a Typeface style constant and a hex
     * colour; the Font setters take no colour argument, so only getFont decides what colour the
     * replacement Font carries.
     */
    private Font destinationStationLabelFont = new Font(16, Typeface.DEFAULT, Typeface.NORMAL, "#000000");
    private Font destinationZoneLabelFont = new Font(16, Typeface.DEFAULT, Typeface.NORMAL, "#000000");
    /**
     * Fare type defaults to BOLD, where the neighbouring label fonts use NORMAL.
     */
    private Font fareTypeLabelFont = new Font(16, Typeface.DEFAULT, Typeface.BOLD, "#000000");
    /**
     * Hint and segmented control text default to white, unlike the black label fonts.
     */
    private Font hintLabelFont = new Font(14, Typeface.DEFAULT, Typeface.NORMAL, "#FFFFFF");
    private String navigationBarBackgroundColour = "#DE2A42";
    private String navigationBarTintColour = "#FFFFFF";
    private Font originStationLabelFont = new Font(16, Typeface.DEFAULT, Typeface.NORMAL, "#000000");
    private Font originZoneLabelFont = new Font(16, Typeface.DEFAULT, Typeface.NORMAL, "#000000");
    private Font productNameLabelFont = new Font(16, Typeface.DEFAULT, Typeface.NORMAL, "#000000");
    private Font segmentedControlFont = new Font(14, Typeface.DEFAULT, Typeface.NORMAL, "#FFFFFF");
    /**
     * Status label defaults to bold grey rather than black.
     */
    private Font statusLabelFont = new Font(16, Typeface.DEFAULT, Typeface.BOLD, "#C7C7C7");
    /**
     * Declared as Integer rather than int, so setTicketCornerRadius can store null and the getter
     * returns that null unchanged.
     */
    private Integer ticketCornerRadius = 15;
    private Font validityLabelFont = new Font(13, Typeface.DEFAULT, Typeface.BOLD, "#000000");
    private Font viaStationLabelFont = new Font(14, Typeface.DEFAULT, Typeface.NORMAL, "#000000");
    /**
     * Stays RECENTLY_PURCHASED until setAvailableTicketsSortOrder replaces it.
     */
    private AvailableTicketsSortOrder availableTicketsSortOrder = AvailableTicketsSortOrder.RECENTLY_PURCHASED;

    public void setBackgroundColour(String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public void setDestinationStationLabelFont(Typeface typeface, int size, int style) {
        // The current font goes in as the first argument and getFont's result becomes the new
        // field value, so each call passes the latest stored Font back into getFont.
        this.destinationStationLabelFont = getFont(this.destinationStationLabelFont, typeface, size, style);
    }

    public void setDestinationZoneLabelFont(Typeface typeface, int size, int style) {
        this.destinationZoneLabelFont = getFont(this.destinationZoneLabelFont, typeface, size, style);
    }

    public void setFareTypeLabelFont(Typeface typeface, int size, int style) {
        this.fareTypeLabelFont = getFont(this.fareTypeLabelFont, typeface, size, style);
    }

    public void setHintLabelFont(Typeface typeface, int size, int style) {
        this.hintLabelFont = getFont(this.hintLabelFont, typeface, size, style);
    }

    public void setNavigationBarBackgroundColour(String navigationBarBackgroundColour) {
        this.navigationBarBackgroundColour = navigationBarBackgroundColour;
    }

    public void setNavigationBarTintColour(String navigationBarTintColour) {
        this.navigationBarTintColour = navigationBarTintColour;
    }

    public void setOriginStationLabelFont(Typeface typeface, int size, int style) {
        this.originStationLabelFont = getFont(this.originStationLabelFont, typeface, size, style);
    }

    public void setOriginZoneLabelFont(Typeface typeface, int size, int style) {
        this.originZoneLabelFont = getFont(this.originZoneLabelFont, typeface, size, style);
    }

    public void setProductNameLabelFont(Typeface typeface, int size, int style) {
        this.productNameLabelFont = getFont(this.productNameLabelFont, typeface, size, style);
    }

    public void setSegmentedControlFont(Typeface typeface, int size, int style) {
        this.segmentedControlFont = getFont(this.segmentedControlFont, typeface, size, style);
    }

    public void setStatusLabelFont(Typeface typeface, int size, int style) {
        this.statusLabelFont = getFont(this.statusLabelFont, typeface, size, style);
    }

    public void setTicketCornerRadius(Integer ticketCornerRadius) {
        this.ticketCornerRadius = ticketCornerRadius;
    }

    public void setValidityLabelFont(Typeface typeface, int size, int style) {
        this.validityLabelFont = getFont(this.validityLabelFont, typeface, size, style);
    }

    public void setViaStationLabelFont(Typeface typeface, int size, int style) {
        this.viaStationLabelFont = getFont(this.viaStationLabelFont, typeface, size, style);
    }

    public void setAvailableTicketsSortOrder(AvailableTicketsSortOrder availableTicketsSortOrder) {
        this.availableTicketsSortOrder = availableTicketsSortOrder;
    }

    public String getBackgroundColour() {
        return this.backgroundColour;
    }

    public Font getDestinationStationLabelFont() {
        return this.destinationStationLabelFont;
    }

    public Font getDestinationZoneLabelFont() {
        return this.destinationZoneLabelFont;
    }

    public Font getFareTypeLabelFont() {
        return this.fareTypeLabelFont;
    }

    public Font getHintLabelFont() {
        return this.hintLabelFont;
    }

    public String getNavigationBarBackgroundColour() {
        return this.navigationBarBackgroundColour;
    }

    public String getNavigationBarTintColour() {
        return this.navigationBarTintColour;
    }

    public Font getOriginStationLabelFont() {
        return this.originStationLabelFont;
    }

    public Font getOriginZoneLabelFont() {
        return this.originZoneLabelFont;
    }

    public Font getProductNameLabelFont() {
        return this.productNameLabelFont;
    }

    /**
     * Fixed at 5: unlike the ticket corner radius, no field or setter backs it, so callers cannot
     * change it through this class.
     */
    public Integer getSegmentedControlCornerRadius() { return 5; };

    public Font getSegmentedControlFont() {
        return this.segmentedControlFont;
    }

    public Font getStatusLabelFont() {
        return this.statusLabelFont;
    }

    public Integer getTicketCornerRadius() {
        return this.ticketCornerRadius;
    }

    public Font getValidityLabelFont() {
        return this.validityLabelFont;
    }

    public Font getViaStationLabelFont() {
        return this.viaStationLabelFont;
    }

    public AvailableTicketsSortOrder getAvailableTicketsSortOrder() {
        return this.availableTicketsSortOrder;
    }
}
