// Stand-in for the ticketing SDK: HTML shown on the ticket screen, with its height in dp.
package com.belsavik.justride.sdk.ui.configuration.screens.ticket;

public class TicketConfigurableContent {
    private String html;
    private int heightDp;

    public void setHtml(String html) { this.html = html; }
    public void setHeightDp(int heightDp) { this.heightDp = heightDp; }
    public String getHtml() { return html; }
    public int getHeightDp() { return heightDp; }
}
