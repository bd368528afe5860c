/*
 * Shows a set of tickets as swipeable pages with a dot indicator and a caption built from the
 * 1-based page number and the page count. createBundle and create carry the initial ticket and the
 * active ticket lists as fragment arguments. initialisePager receives the MultiRiderPagerAdapter
 * and wires up the pager and indicator views; it must run after the view exists and before
 * setPagerPosition, onPageSelected or refreshPagerIndicator, because those use the views and
 * adapter it stores. Every page change, whether by swipe or through setPagerPosition, flows into
 * onPageSelected, which updates the title, the adapter's visible page and the indicator.
 */
package com.belsavik.justride.sdk.ui.features.ticket.multi_rider;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.R;
import com.belsavik.justride.sdk.ui.base.fragments.BasePresentedFragment;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.TicketScreenConfiguration;

import java.util.ArrayList;

public class MultiRiderFragment extends BasePresentedFragment<MultiRiderFragment, MultiRiderPresenter> {

    /**
     * The action names and KEY_VALIDATION_MODE are public, while the argument keys below are
     * package-private for use inside this package.
     */
    public static final String INTENT_ACTION_TICKET_ACTIVATED =
            "INTENT_ACTION_TICKET_ACTIVATED";
    public static final String INTENT_ACTION_VALIDATION_MODE_CHANGED =
            "INTENT_ACTION_VALIDATION_MODE_CHANGED";
    public static final String KEY_VALIDATION_MODE = "KEY_VALIDATION_MODE";

    static final String KEY_INITIAL_TICKET_ID = "KEY_INITIAL_TICKET_ID";
    static final String KEY_INITIAL_TICKET_PRODUCT_NAME = "KEY_INITIAL_TICKET_PRODUCT_NAME";
    static final String KEY_INITIAL_TICKET_ACTIVE = "KEY_INITIAL_TICKET_ACTIVE";
    static final String KEY_ACTIVE_TICKET_IDS = "KEY_ACTIVE_TICKET_IDS";
    static final String KEY_ACTIVE_TICKET_PRODUCT_NAMES = "KEY_ACTIVE_TICKET_PRODUCT_NAMES";

    private MultiRiderPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View pagerIndicatorContainer;
    private PagerIndicator pagerIndicator;
    private TextView pagerIndicatorTextView;

    static Bundle createBundle(
            AndroidJustRideSdk justrideSDK,
            String initialTicketId,
            String initialTicketProductName,
            boolean initialTicketActive,
            ArrayList<String> activeTicketIds,
            ArrayList<String> activeTicketProductNames) {
        // Starts from the base fragment bundle for the SDK, then adds the initial ticket values
        // and both active ticket lists under the keys above.
        Bundle bundle = BasePresentedFragment.createBundle(justrideSDK);
        bundle.putString(KEY_INITIAL_TICKET_ID, initialTicketId);
        bundle.putString(KEY_INITIAL_TICKET_PRODUCT_NAME, initialTicketProductName);
        bundle.putBoolean(KEY_INITIAL_TICKET_ACTIVE, initialTicketActive);
        bundle.putStringArrayList(KEY_ACTIVE_TICKET_IDS, activeTicketIds);
        bundle.putStringArrayList(KEY_ACTIVE_TICKET_PRODUCT_NAMES, activeTicketProductNames);
        return bundle;
    }

    static MultiRiderFragment create(Bundle bundle) {
        MultiRiderFragment fragment = new MultiRiderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public MultiRiderFragment() {
        // Gives the base class the presenter factory type; the presenter field used below is
        // inherited from that base.
        super(MultiRiderPresenter.Factory.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot, so the inflated layout is not added to the container here
        // and the fragment framework attaches it instead.
        return inflater.inflate(R.layout.fragment_multi_rider, container, false);
    }

    void initialisePager(MultiRiderPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        // The views are looked up here rather than in onCreateView, so this method must only be
        // called after the view has been created.
        pagerIndicatorContainer = getViewById(R.id.pager_indicator_container);
        pagerIndicatorTextView = getViewById(R.id.pager_indicator_text_view);
        pagerIndicator = getViewById(R.id.pager_indicator);
        viewPager = getViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                MultiRiderFragment.this.onPageSelected(position);
            }
        });
        // Styling the indicator uses pagerIndicatorTextView, pagerIndicatorContainer and
        // pagerIndicator, so it must come after the lookups above.
        initialisePagerIndicator();
    }

    void setPagerPosition(int pagerPosition) {
        // ViewPager fires the page listener only when the position actually changes, so
        // onPageSelected is also called directly; when the position does change it runs twice,
        // repeating the same title, visibility and indicator updates.
        viewPager.setCurrentItem(pagerPosition);
        onPageSelected(pagerPosition);
    }

    // Called by the ViewPager listener above, and manually when the pager position is set.
    void onPageSelected(int position) {
        // Product names must not be null, because toString is called on the title the adapter
        // returns for this position.
        setTitle(pagerAdapter.getPageTitle(position).toString());
        pagerAdapter.onPageSelected(position);
        refreshPagerIndicator();
    }

    private void initialisePagerIndicator() {
        // Both colours from the configuration go through Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse.
        TicketScreenConfiguration uiConfiguration = presenter.getScreenConfiguration();
        presenter.getUiConfigurationHelper().applyFont(
                pagerIndicatorTextView, uiConfiguration.getMultiRiderIndicatorFont());
        pagerIndicatorContainer.setBackgroundColor(Color.parseColor(
                uiConfiguration.getMultiRiderIndicatorBackgroundColour()));
        pagerIndicator.initialise(2,
                uiConfiguration.getMultiRiderIndicatorDotColour());

    }

    void refreshPagerIndicator() {
        // With zero or one page the indicator container is hidden, but the dot count and caption
        // below are still updated, so they are already correct if pages are added later.
        if (pagerAdapter.getCount() <= 1) {
            pagerIndicatorContainer.setVisibility(View.GONE);
        } else {
            pagerIndicatorContainer.setVisibility(View.VISIBLE);
        }
        pagerIndicator.setNumberOfDots(pagerAdapter.getCount());
        updatePagerIndicatorPosition(viewPager.getCurrentItem());
    }

    private void updatePagerIndicatorPosition(int position) {
        // The caption gets a 1-based page number: position 0 of 3 pages passes the arguments 1 and
        // 3.
        String caption = getString(R.string.com_belsavik_justride_sdk_ticket_multi_rider_caption,
                position + 1,
                pagerAdapter.getCount());
        // The dot index stays 0-based, unlike the caption number.
        pagerIndicator.setSelectedDotIndex(position);
        pagerIndicatorTextView.setText(caption);
    }
}
