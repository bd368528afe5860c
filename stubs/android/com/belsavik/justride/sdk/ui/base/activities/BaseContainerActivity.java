// Stand-in for the ticketing SDK: an activity holding one fragment, made from the intent's
// extras, with the SDK's action-bar colours. Started from outside the SDK's own calls (no SDK extras,
// e.g. by its name), it takes the extras its screen's getIntent(...) gives for this process's SDK and
// wallet: the wallet screen as new, the multi-rider pager over the wallet's active tickets.
package com.belsavik.justride.sdk.ui.base.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.ui.base.fragments.BasePresentedFragment;

public abstract class BaseContainerActivity extends AppCompatActivity {

    private static final int CONTAINER_ID = android.R.id.content;

    protected abstract Fragment getFragment(Bundle bundle);

    protected abstract String getActionBarBackgroundColourHex();

    protected abstract String getActionBarTintColourHex();

    public AndroidJustRideSdk getJustrideSDK() {
        return AndroidJustRideSdk.getInstance(getIntent().getStringExtra(BasePresentedFragment.KEY_SDK_INSTANCE_ID));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra(BasePresentedFragment.KEY_SDK_INSTANCE_ID) && getJustrideSDK() != null) {
            Intent own = ownIntent(getJustrideSDK());
            if (own != null) {
                getIntent().putExtras(own);
            }
        }
        super.onCreate(savedInstanceState);
        if (getJustrideSDK() == null) {
            // No SDK in this process: the app has not initialised it, so there is nothing to show.
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, getFragment(getIntent().getExtras()))
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getActionBarBackgroundColourHex())));
        }
        setTitleColor(Color.parseColor(getActionBarTintColourHex()));
    }

    private Intent ownIntent(AndroidJustRideSdk sdk) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (Ticket t : sdk.getWallet().getTickets()) {
            if (t.getState() != null && t.getState().isActiveOrPendingActive()) {
                ids.add(t.getId());
                names.add(t.getProductName());
            }
        }
        for (Method m : getClass().getMethods()) {
            if (!m.getName().equals("getIntent") || !Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            try {
                if (m.getParameterTypes().length == 2) {
                    return (Intent) m.invoke(null, sdk, this);
                }
                if (m.getParameterTypes().length == 7) {
                    String first = ids.isEmpty() ? null : ids.remove(0);
                    String firstName = names.isEmpty() ? null : names.remove(0);
                    return (Intent) m.invoke(null, sdk, this, first, firstName, first != null, ids, names);
                }
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }

    protected void showActionBarBackButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
