// Stand-in for the ticketing SDK's ticket page: name and validity, the barcode (hidden in visual
// validation), the configured HTML content, and an activation button for a ticket not yet
// activated. A plain page: the SDK's own renderer is not to be had.
package com.belsavik.justride.sdk.ui.features.ticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.UseCaseCallback;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.helpers.PriceFormatter;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.barcode.GetBarcodeJob;
import com.belsavik.justride.sdk.ui.base.fragments.BasePresentedFragment;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.TicketConfigurableContent;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.TicketScreenConfiguration;
import com.belsavik.justride.sdk.ui.features.ticket.multi_rider.MultiRiderFragment;
import com.belsavik.justride.sdk.ui.features.universalticket.components.TicketActivationButton;

import java.text.DateFormat;
import java.util.Date;

public class TicketFragment extends Fragment {

    private static final String KEY_TICKET_ID = "KEY_TICKET_ID";
    private static final String KEY_VALIDATION_MODE = "KEY_VALIDATION_MODE";
    private static final String KEY_VISIBLE = "KEY_VISIBLE";

    private ImageView barcodeView;
    private boolean visible;

    public static TicketFragment create(AndroidJustRideSdk sdk, String ticketId, ValidationMode validationMode, boolean visible) {
        Bundle args = new Bundle();
        args.putString(BasePresentedFragment.KEY_SDK_INSTANCE_ID, sdk.getInstanceId());
        args.putString(KEY_TICKET_ID, ticketId);
        args.putString(KEY_VALIDATION_MODE, validationMode.name());
        args.putBoolean(KEY_VISIBLE, visible);
        TicketFragment fragment = new TicketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private AndroidJustRideSdk sdk() {
        return AndroidJustRideSdk.getInstance(requireArguments().getString(BasePresentedFragment.KEY_SDK_INSTANCE_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AndroidJustRideSdk sdk = sdk();
        final String ticketId = requireArguments().getString(KEY_TICKET_ID);
        visible = requireArguments().getBoolean(KEY_VISIBLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Ticket ticket = sdk == null ? null : sdk.getWallet().getTicket(ticketId);
        TextView title = new TextView(getContext());
        title.setText(ticket == null ? ticketId : ticket.getProductName());
        root.addView(title);
        if (ticket == null) {
            return root;
        }
        if (ticket.getValidityPeriod() != null && ticket.getValidityPeriod().getValidToTimestamp() != null) {
            TextView validity = new TextView(getContext());
            validity.setText(DateFormat.getDateTimeInstance().format(new Date(ticket.getValidityPeriod().getValidToTimestamp())));
            root.addView(validity);
        }
        barcodeView = new ImageView(getContext());
        root.addView(barcodeView);
        showBarcode(sdk, ticketId);
        setValidationMode(ValidationMode.valueOf(requireArguments().getString(KEY_VALIDATION_MODE)));

        TicketScreenConfiguration configuration = sdk.getUiConfiguration().getTicketScreenConfiguration();
        TicketConfigurableContent content = configuration.getTicketConfigurableContent();
        if (content != null && content.getHtml() != null) {
            String html = new ConfigurableContentRenderer.Factory(new PriceFormatter())
                    .create(DateFormat.getDateTimeInstance()).renderContent(content.getHtml(), ticket);
            WebView webView = new WebView(getContext());
            webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
            int height = (int) (content.getHeightDp() * getResources().getDisplayMetrics().density);
            root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        if (ticket.getState() == TicketState.LIVE) {
            final TicketActivationButton button = new TicketActivationButton(getContext());
            button.setBackgroundWithCornerRadius(Color.parseColor(configuration.getTicketButtonBackgroundColour()), 4F);
            button.setText("Activate");
            button.setOnClickListener(v -> activate(sdk, ticketId, button));
            root.addView(button);
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(root);
        return scrollView;
    }

    private void showBarcode(AndroidJustRideSdk sdk, String ticketId) {
        int width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        JobResult<Bitmap> barcode = sdk.getServiceLocator().get(GetBarcodeJob.Factory.class).create(ticketId).execute(width);
        if (!barcode.hasFailed()) {
            barcodeView.setImageBitmap(barcode.getSuccess());
        }
    }

    private void activate(AndroidJustRideSdk sdk, String ticketId, final View button) {
        button.setEnabled(false);
        sdk.getTicketUseCases().activateTicket(ticketId, new UseCaseCallback<Void>() {
            @Override
            public void onResponse(Void response) {
                button.setVisibility(View.GONE);
                if (getContext() != null) {
                    LocalBroadcastManager.getInstance(getContext())
                            .sendBroadcast(new Intent(MultiRiderFragment.INTENT_ACTION_TICKET_ACTIVATED));
                }
            }

            @Override
            public void onError(Error error) {
                button.setEnabled(true);
                if (getContext() != null) {
                    Toast.makeText(getContext(), error.getRecursiveErrorDescription(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** Whether this page is the one the pager shows. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setValidationMode(ValidationMode validationMode) {
        if (barcodeView != null) {
            barcodeView.setVisibility(validationMode == ValidationMode.VISUAL ? View.GONE : View.VISIBLE);
        }
    }
}
