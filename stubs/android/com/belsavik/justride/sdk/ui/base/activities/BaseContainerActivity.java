// Stand-in for the ticketing SDK: an activity holding one fragment, made from the intent's
// extras, with the SDK's action-bar colours.
package com.belsavik.justride.sdk.ui.base.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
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
        super.onCreate(savedInstanceState);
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
