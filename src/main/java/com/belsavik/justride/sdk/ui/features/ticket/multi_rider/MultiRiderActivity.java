/*
 * Hosts the multi-rider ticket screen as a single fragment inside the base container activity.
 * Callers pass the initial ticket and the lists of active ticket ids and product names to
 * startActivity or getIntent, which pack them into extras with MultiRiderFragment.createBundle.
 * getFragment turns a bundle into the MultiRiderFragment, and the action bar colours are read from
 * the ticket screen configuration.
 */
package com.belsavik.justride.sdk.ui.features.ticket.multi_rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.ui.base.activities.BaseContainerActivity;

import java.util.ArrayList;

public class MultiRiderActivity extends BaseContainerActivity {

    public static void startActivity(
            AndroidJustRideSdk justRideSDK,
            Context context,
            String initialTicketId,
            String initialTicketProductName,
            boolean initialTicketActive,
            ArrayList<String> activeTicketIds,
            ArrayList<String> activeTicketProductNames) {
        // Builds exactly the same Intent as getIntent and starts it from the given context.
        context.startActivity(getIntent(justRideSDK, context,
                initialTicketId, initialTicketProductName, initialTicketActive,
                activeTicketIds, activeTicketProductNames));
    }

    public static Intent getIntent(
            AndroidJustRideSdk justRideSDK,
            Context context,
            String initialTicketId,
            String initialTicketProductName,
            boolean initialTicketActive,
            ArrayList<String> activeTicketIds,
            ArrayList<String> activeTicketProductNames) {
        // Uses the fragment's own bundle builder so the extras carry exactly the keys that
        // createBundle defines.
        Bundle bundle = MultiRiderFragment.createBundle(
                justRideSDK,
                initialTicketId,
                initialTicketProductName,
                initialTicketActive,
                activeTicketIds,
                activeTicketProductNames);
        Intent intent = new Intent(context, MultiRiderActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected Fragment getFragment(Bundle bundle) {
        // Delegates to MultiRiderFragment.create, which attaches the bundle as the fragment's
        // arguments.
        return MultiRiderFragment.create(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBarBackButton();
    }

    @Override
    protected String getActionBarBackgroundColourHex() {
        // Reuses the ticket screen's navigation bar colours rather than a separate setting, so
        // changing them in TicketScreenConfiguration also restyles this screen.
        return getJustrideSDK().getUiConfiguration()
                .getTicketScreenConfiguration().getNavigationBarBackgroundColour();
    }

    @Override
    protected String getActionBarTintColourHex() {
        return getJustrideSDK().getUiConfiguration()
                .getTicketScreenConfiguration().getNavigationBarTintColour();
    }
}
