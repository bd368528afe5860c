// Stand-in for the ticketing SDK: colours of the ticket-info screen.
package com.belsavik.justride.sdk.ui.configuration.screens.ticket_info;

import android.graphics.Typeface;

import com.belsavik.justride.sdk.ui.configuration.screens.base.BaseScreenConfiguration;
import com.belsavik.justride.sdk.ui.configuration.screens.base.Font;

public class TicketInfoScreenConfiguration extends BaseScreenConfiguration {
    private Font priceValueFont = new Font(16, Typeface.DEFAULT, Typeface.BOLD, "#000000");
    private String navigationBarBackgroundColour = "#DE2A42";
    private String navigationBarTintColour = "#FFFFFF";
    private String inactiveTabBackgroundColour = "#C7C7C7";
    private String inactiveTabTextColour = "#000000";

    public Font getPriceValueFont() { return priceValueFont; }

    public void setPriceValueTextColour(String colour) {
        priceValueFont = new Font(priceValueFont.getSizeSp(), priceValueFont.getTypeface(), priceValueFont.getStyle(), colour);
    }

    public void setNavigationBarBackgroundColour(String v) { navigationBarBackgroundColour = v; }
    public void setNavigationBarTintColour(String v) { navigationBarTintColour = v; }
    public void setInactiveTabBackgroundColour(String v) { inactiveTabBackgroundColour = v; }
    public void setInactiveTabTextColour(String v) { inactiveTabTextColour = v; }
}
