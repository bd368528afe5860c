// Stand-in for the ticketing SDK's ticket screen: holds the ticket page (TicketFragment).
package com.belsavik.justride.sdk.ui.features.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.ui.base.fragments.BasePresentedFragment;

public class TicketActivity extends AppCompatActivity {

    private static final String KEY_TICKET_ID = "KEY_TICKET_ID";

    public static void startActivity(AndroidJustRideSdk justRideSdk, Context context, String ticketId) {
        Intent intent = new Intent(context, TicketActivity.class)
                .putExtra(BasePresentedFragment.KEY_SDK_INSTANCE_ID, justRideSdk.getInstanceId())
                .putExtra(KEY_TICKET_ID, ticketId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidJustRideSdk sdk = AndroidJustRideSdk.getInstance(getIntent().getStringExtra(BasePresentedFragment.KEY_SDK_INSTANCE_ID));
        if (sdk == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, TicketFragment.create(sdk, getIntent().getStringExtra(KEY_TICKET_ID),
                            ValidationMode.UNDEFINED, true))
                    .commit();
        }
    }
}
