// Stand-in for the ticketing SDK: a fragment driven by a presenter, made by the factory the
// SDK's service locator binds for the given factory class.
package com.belsavik.justride.sdk.ui.base.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.ui.base.presenter.BaseFragmentPresenter;

public abstract class BasePresentedFragment<F extends BasePresentedFragment<F, P>, P extends BaseFragmentPresenter<F>>
        extends Fragment {
    public static final String KEY_SDK_INSTANCE_ID = "KEY_SDK_INSTANCE_ID";

    private final Class<? extends BaseFragmentPresenter.Factory<F, P>> factoryClass;
    protected P presenter;

    protected BasePresentedFragment(Class<? extends BaseFragmentPresenter.Factory<F, P>> factoryClass) {
        this.factoryClass = factoryClass;
    }

    protected static Bundle createBundle(AndroidJustRideSdk justRideSdk) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SDK_INSTANCE_ID, justRideSdk.getInstanceId());
        return bundle;
    }

    public AndroidJustRideSdk getJustrideSDK() {
        return AndroidJustRideSdk.getInstance(requireArguments().getString(KEY_SDK_INSTANCE_ID));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = getJustrideSDK().getServiceLocator().get(factoryClass).create((F) this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        return (T) requireView().findViewById(id);
    }

    protected void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }
}
