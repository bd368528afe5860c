// Stand-in for the ticketing SDK's ticket screen: the ticket's name and validity, then the
// configured HTML content. A plain screen (the SDK's own renderer is not to be had).
package com.belsavik.justride.sdk.ui.features.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.TicketConfigurableContent;

import java.text.DateFormat;
import java.util.Date;

public class TicketActivity extends Activity {

    private static final String KEY_TICKET_ID = "KEY_TICKET_ID";
    private static AndroidJustRideSdk sdk;

    public static void startActivity(AndroidJustRideSdk justRideSdk, Context context, String ticketId) {
        sdk = justRideSdk;
        Intent intent = new Intent(context, TicketActivity.class).putExtra(KEY_TICKET_ID, ticketId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        if (sdk == null) {
            finish();
            return;
        }
        String ticketId = getIntent().getStringExtra(KEY_TICKET_ID);
        Ticket ticket = sdk.getWallet().getTicket(ticketId);
        TextView title = new TextView(this);
        title.setText(ticket == null ? ticketId : ticket.getProductName());
        root.addView(title);
        if (ticket != null && ticket.getValidityPeriod() != null && ticket.getValidityPeriod().getValidToTimestamp() != null) {
            TextView validity = new TextView(this);
            validity.setText(DateFormat.getDateTimeInstance().format(new Date(ticket.getValidityPeriod().getValidToTimestamp())));
            root.addView(validity);
        }
        TicketConfigurableContent content = sdk.getUiConfiguration().getTicketScreenConfiguration().getTicketConfigurableContent();
        if (content != null && content.getHtml() != null) {
            WebView webView = new WebView(this);
            webView.loadData(content.getHtml(), "text/html; charset=utf-8", "UTF-8");
            int height = (int) (content.getHeightDp() * getResources().getDisplayMetrics().density);
            root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }
}
