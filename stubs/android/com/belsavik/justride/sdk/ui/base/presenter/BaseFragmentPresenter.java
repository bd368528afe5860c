// Stand-in for the ticketing SDK: base of its fragment presenters; BasePresentedFragment calls
// the hooks from the fragment's lifecycle.
package com.belsavik.justride.sdk.ui.base.presenter;

import android.os.Bundle;

public abstract class BaseFragmentPresenter<F> {
    protected final F fragment;

    protected BaseFragmentPresenter(F fragment) {
        this.fragment = fragment;
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onActivityCreated(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onSaveInstanceState(Bundle outState) {}

    /** Makes the presenter of a fragment; bound in the SDK's service locator by its class. */
    public abstract static class Factory<F, P> {
        public abstract P create(F fragment);
    }
}
