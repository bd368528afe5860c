// Stand-in for the ticketing SDK: colours and content of the ticket screens.
package com.belsavik.justride.sdk.ui.configuration.screens.ticket;

import android.graphics.Typeface;

import com.belsavik.justride.sdk.ui.configuration.screens.base.BaseScreenConfiguration;
import com.belsavik.justride.sdk.ui.configuration.screens.base.Font;

public class TicketScreenConfiguration extends BaseScreenConfiguration {
    private TicketConfigurableContent ticketConfigurableContent = new TicketConfigurableContent();
    private String navigationBarBackgroundColour = "#DE2A42";
    private String navigationBarTintColour = "#FFFFFF";
    private String visValBarcodeToggleBackgroundColour = "#DE2A42";
    private String ticketButtonBackgroundColour = "#DE2A42";
    private String ticketButtonTextColour = "#FFFFFF";
    private Font multiRiderIndicatorFont = new Font(14, Typeface.DEFAULT, Typeface.NORMAL, "#FFFFFF");
    private String multiRiderIndicatorBackgroundColour = "#3F3F3F";
    private String multiRiderIndicatorDotColour = "#FFFFFF";

    public void setTicketConfigurableContent(TicketConfigurableContent v) { ticketConfigurableContent = v; }
    public TicketConfigurableContent getTicketConfigurableContent() { return ticketConfigurableContent; }
    public void setNavigationBarBackgroundColour(String v) { navigationBarBackgroundColour = v; }
    public String getNavigationBarBackgroundColour() { return navigationBarBackgroundColour; }
    public void setNavigationBarTintColour(String v) { navigationBarTintColour = v; }
    public String getNavigationBarTintColour() { return navigationBarTintColour; }
    public void setVisValBarcodeToggleBackgroundColour(String v) { visValBarcodeToggleBackgroundColour = v; }
    public void setTicketButtonBackgroundColour(String v) { ticketButtonBackgroundColour = v; }
    public String getTicketButtonBackgroundColour() { return ticketButtonBackgroundColour; }
    public void setTicketButtonTextColour(String v) { ticketButtonTextColour = v; }
    public String getTicketButtonTextColour() { return ticketButtonTextColour; }
    public Font getMultiRiderIndicatorFont() { return multiRiderIndicatorFont; }
    public String getMultiRiderIndicatorBackgroundColour() { return multiRiderIndicatorBackgroundColour; }
    public String getMultiRiderIndicatorDotColour() { return multiRiderIndicatorDotColour; }
}
