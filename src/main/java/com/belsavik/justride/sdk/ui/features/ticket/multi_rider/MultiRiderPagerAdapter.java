/*
 * Supplies one TicketFragment per visible ticket to the multi-rider ViewPager. It keeps the
 * initial ticket plus parallel lists of active ticket ids and product names, and
 * refreshVisibleTicketsList derives the visible lists from them: only the initial ticket until it
 * is active, and every active ticket after that. Fragments the pager currently holds are tracked
 * by position in fragments, so page visibility and validation mode can be pushed to them, and
 * getItemPosition uses the same map to decide which pages survive notifyDataSetChanged. The
 * visible lists start empty, so the pager shows nothing until refreshVisibleTicketsList is called.
 */
package com.belsavik.justride.sdk.ui.features.ticket.multi_rider;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.belsavik.justride.sdk.platform.log.PlatformLog;
import com.belsavik.justride.sdk.ui.features.ticket.TicketFragment;
import com.belsavik.justride.sdk.ui.features.ticket.ValidationMode;

import java.util.ArrayList;
import java.util.List;

public class MultiRiderPagerAdapter extends FragmentStatePagerAdapter {

    private final AndroidJustRideSdk justrideSDK;

    private final String initialTicketId;
    private final String initialTicketProductName;
    private boolean initialTicketActive;

    /**
     * These are the caller's own lists, not copies; onInitialTicketActivated inserts into them and
     * the getters return them, so any change is seen by whoever passed them in.
     */
    private final ArrayList<String> activeTicketIds;
    private final ArrayList<String> activeTicketProductNames;

    /**
     * Parallel lists: index i of the ids and of the product names describe the same ticket, and
     * getCount uses the ids while getPageTitle uses the names, so their lengths must match.
     */
    private final List<String> visibleTicketIds;
    private final List<String> visibleTicketProductNames;

    /**
     * Keyed by pager position, it holds a fragment only between instantiateItem and destroyItem,
     * so pages the pager has not created, or has dropped, are absent.
     */
    private final SparseArray<TicketFragment> fragments;

    private MultiRiderPagerAdapter(
            AndroidJustRideSdk justrideSDK,
            PlatformLog log,
            FragmentManager fragmentManager,
            String initialTicketId,
            String initialTicketProductName,
            boolean initialTicketActive,
            ArrayList<String> activeTicketIds,
            ArrayList<String> activeTicketProductNames) {
        super(fragmentManager);
        this.justrideSDK = justrideSDK;
        this.initialTicketId = initialTicketId;
        this.initialTicketProductName = initialTicketProductName;
        this.initialTicketActive = initialTicketActive;
        this.activeTicketIds = activeTicketIds;
        this.activeTicketProductNames = activeTicketProductNames;
        this.visibleTicketIds = new ArrayList<>();
        this.visibleTicketProductNames = new ArrayList<>();
        this.fragments = new SparseArray<>();
    }

    @Override
    public Fragment getItem(int i) {
        // The last argument is true only when no fragment is currently held. Every new page starts
        // in ValidationMode.UNDEFINED, whatever setValidationMode set on earlier pages.
        return TicketFragment.create(justrideSDK, visibleTicketIds.get(i), ValidationMode.UNDEFINED,
                fragments.size() == 0);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return an existing fragment, or one restored from saved state,
        // instead of calling getItem; either way it is recorded here, and the cast relies on every
        // page being a TicketFragment.
        Object item = super.instantiateItem(container, position);
        fragments.put(position, (TicketFragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry keeps fragments in step with what the pager holds, so the loops below
        // skip destroyed pages.
        fragments.delete(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // fragments still held by the adapter stay in place, any others are recreated
        if (object instanceof TicketFragment &&
                fragments.indexOfValue((TicketFragment) object) >= 0) {
            return POSITION_UNCHANGED;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return visibleTicketProductNames.get(position);
    }

    @Override
    public int getCount() {
        // Returns zero until refreshVisibleTicketsList has run, because the visible lists start
        // empty.
        return visibleTicketIds.size();
    }

    void onInitialTicketActivated() {
        // The flag makes this take effect only once, so the initial ticket is never inserted
        // twice. Example: with initial ticket A inactive and active [B, C], the pager shows [A];
        // after this call the active list becomes [A, B, C] and all three are shown, with A first.
        if (!initialTicketActive) {
            initialTicketActive = true;
            activeTicketIds.add(0, initialTicketId);
            activeTicketProductNames.add(0, initialTicketProductName);
            refreshVisibleTicketsList();
        }
    }

    void onPageSelected(int position) {
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            TicketFragment fragment = fragments.get(key);
            if (fragment != null) {
                // Only the fragment at the selected position is made visible, and every other held
                // fragment is hidden.
                fragment.setVisible(key == position);
            }
        }
    }

    int getTicketPosition(String ticketId) {
        // Returns -1, as List.indexOf does, when the ticket is not currently visible.
        return visibleTicketIds.indexOf(ticketId);
    }

    void refreshVisibleTicketsList() {
        visibleTicketIds.clear();
        visibleTicketProductNames.clear();
        // onInitialTicketActivated inserts the initial ticket only when the flag was false, so a
        // caller that passes initialTicketActive as true must already include that ticket in both
        // active lists.
        if (initialTicketActive) {
            // add all active tickets, which includes the initial ticket.
            visibleTicketIds.addAll(activeTicketIds);
            visibleTicketProductNames.addAll(activeTicketProductNames);
        } else {
            // only show the initial ticket.
            visibleTicketIds.add(initialTicketId);
            visibleTicketProductNames.add(initialTicketProductName);
        }
        // Makes the pager recount the pages and ask getItemPosition about each page it holds.
        notifyDataSetChanged();
    }

    String getInitialTicketId() {
        return initialTicketId;
    }

    String getInitialTicketProductName() {
        return initialTicketProductName;
    }

    ArrayList<String> getActiveTicketIds() {
        return activeTicketIds;
    }

    ArrayList<String> getActiveTicketProductNames() {
        return activeTicketProductNames;
    }

    boolean isInitialTicketActive() {
        return initialTicketActive;
    }

    void setValidationMode(ValidationMode validationMode) {
        // Only held fragments are updated; pages created afterwards start at UNDEFINED through
        // getItem.
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            TicketFragment fragment = fragments.get(key);
            if (fragment != null) {
                fragment.setValidationMode(validationMode);
            }
        }
    }

    /**
     * Holds the PlatformLog, so each create call needs only the per-screen values.
     */
    public static class Factory {
        private final PlatformLog log;

        public Factory(PlatformLog log) {
            this.log = log;
        }

        MultiRiderPagerAdapter create(
                AndroidJustRideSdk justrideSDK,
                FragmentManager fragmentManager,
                String initialTicketId,
                String initialTicketProductName,
                boolean initialTicketActive,
                ArrayList<String> activeTicketIds,
                ArrayList<String> activeTicketProductNames) {
            return new MultiRiderPagerAdapter(
                    justrideSDK,
                    log,
                    fragmentManager,
                    initialTicketId,
                    initialTicketProductName,
                    initialTicketActive,
                    activeTicketIds,
                    activeTicketProductNames);
        }
    }
}
