/*
 * Hosts WalletFragment in a container activity that shows a back button and takes its action bar
 * background and tint colours from the wallet screen configuration. getIntent packs the fragment's
 * initial bundle into the intent extras, and startActivity launches that intent. getFragment
 * builds the fragment with whatever bundle the base class passes as its arguments.
 */
package com.belsavik.justride.sdk.ui.features.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.ui.base.activities.BaseContainerActivity;

@Deprecated
public class WalletActivity extends BaseContainerActivity {

    public static void startActivity(final AndroidJustRideSdk justRideSDK, final Context context) {
        final Intent intent = getIntent(justRideSDK, context);
        context.startActivity(intent);
    }

    /**
     * Kept apart from startActivity so that callers can adjust or launch the intent themselves.
     * The extras carry the SDK bundle, with has-synced and showing-history both false.
     */
    public static Intent getIntent(final AndroidJustRideSdk justRideSDK, final Context context) {
        final Bundle bundle = WalletFragment.createBundle(justRideSDK);
        final Intent intent = new Intent(context, WalletActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected Fragment getFragment(final Bundle savedInstanceState) {
        // The bundle received here is used directly as the new fragment's arguments.
        return WalletFragment.create(savedInstanceState);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBarBackButton();
    }

    @Override
    protected String getActionBarBackgroundColourHex() {
        // The colour is read from the SDK's UI configuration on every call, so it follows whatever
        // configuration the SDK holds at that moment.
        return getJustrideSDK()
            .getUiConfiguration()
            .getWalletScreenConfiguration()
            .getNavigationBarBackgroundColour();
    }

    @Override
    protected String getActionBarTintColourHex() {
        return getJustrideSDK()
            .getUiConfiguration()
            .getWalletScreenConfiguration()
            .getNavigationBarTintColour();
    }

}
