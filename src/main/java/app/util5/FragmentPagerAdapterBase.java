/*
 * Backs a ViewPager with fragments made by getItem and indexed by getItemId in two maps kept in
 * step. instantiateItem and destroyItem queue adds and removes into one transaction that opens on
 * first need and is shared until finishUpdate, which removes leftover scrap fragments, commits and
 * runs pending transactions at once. restoreState rebuilds the maps from fragments stored under
 * "fragment<id>" keys and marks them all as scrap, so any not asked for again in the next update
 * get removed. setPrimaryItem moves menu visibility and the user-visible hint to the current page.
 */
package app.util5;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import androidx.collection.LongSparseArray;

public abstract class FragmentPagerAdapterBase extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Null between updates; opened by the first add or remove and committed and cleared in
     * finishUpdate.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Filled only by restoreState, keyed by item id; a new fragment with a matching id gets its
     * state as initial saved state.
     */
    private LongSparseArray<Fragment.SavedState> savedStates = new LongSparseArray<Fragment.SavedState>();
    /**
     * Inverse of fragmentsById; detachFragment, instantiateItem and restoreState update both
     * together.
     */
    private Map<Fragment, Long> itemIds = new HashMap<Fragment, Long>();
    private Map<Long, Fragment> fragmentsById = new HashMap<Long, Fragment>();
    /**
     * Restored fragments not yet reclaimed by instantiateItem; finishUpdate removes whatever is
     * still here.
     */
    private Set<Fragment> scrapFragments = new HashSet<Fragment>();
    WeakReference<Fragment> primaryItemRef;
    /**
     * Weak so the adapter does not keep a fragment alive; starting as a reference to null makes
     * the first setPrimaryItem count as a change.
     */
    private WeakReference<Fragment> currentPrimaryRef = new WeakReference<Fragment>(null);


    public FragmentPagerAdapterBase(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * The maps and saved states are keyed by this id, so items that move between positions need
     * ids that stay stable.
     */
    public long getItemId(int position)
    {
        return position;
    }

    private void detachFragment(Fragment f) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // For a fragment with no id, itemId is null and the second remove finds nothing.
        final Long itemId = itemIds.remove(f);
        fragmentsById.remove(itemId);
        currentTransaction.remove(f);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        try {
            detachFragment(fragment);
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Scrap removals join the same transaction as this update's adds and removes before it is
        // committed.
        if (!scrapFragments.isEmpty()) {
            for (Fragment f : scrapFragments) {
                detachFragment(f);
            }
            scrapFragments.clear();
        }

        if (currentTransaction != null) {
            // commitAllowingStateLoss does not throw when the state is already saved;
            // executePendingTransactions applies the queued adds and removes immediately rather
            // than later.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;

        final Long itemId = getItemId(position);
        fragment = fragmentsById.get(itemId);
        // A fragment already known for this id, live or restored, is reused, and taking it out of
        // scrap keeps finishUpdate from removing it.
        if (fragment != null) {
            scrapFragments.remove(fragment);
            return fragment;
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        itemIds.put(fragment, itemId);
        fragmentsById.put(itemId, fragment);
        // if we have an saved state then set it for the fragment
        Fragment.SavedState fss = savedStates.get(itemId);
        if (fss != null) {
            fragment.setInitialSavedState(fss);
        }
        // New pages start hidden; setPrimaryItem turns on the one that becomes current.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        // The fragment is placed into the container by its view id, so the container needs an id.
        currentTransaction.add(container.getId(), fragment);

        return fragment;
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        return ((Fragment) o).getView() == view;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A null state leaves all maps as they are.
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            long itemIdsSavedState[] = bundle.getLongArray("itemIdsForState");
            Parcelable[] fss = bundle.getParcelableArray("states");
            itemIds.clear();
            fragmentsById.clear();
            scrapFragments.clear();
            savedStates.clear();

            // The two arrays are paired by index: states[i] belongs to item id
            // itemIdsSavedState[i], and the loop runs over the states' length.
            if ((fss != null) && (itemIdsSavedState != null)) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.put(itemIdsSavedState[i], (Fragment.SavedState) fss[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                if (key.startsWith("fragment")) {
                    // A key such as "fragment12" loses its 8-character prefix to give id 12; a
                    // non-numeric suffix throws NumberFormatException.
                    Long fragId = Long.parseLong(key.substring(8));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        f.setMenuVisibility(false);
                        itemIds.put(f, fragId);
                        fragmentsById.put(fragId, f);
                    }
                }
            }

            // Every restored fragment starts as scrap until instantiateItem claims it.
            scrapFragments.addAll(itemIds.keySet());
        }
    }

    @Override
    public Parcelable saveState() {
        // Returns a new empty Bundle, so restoreState on it finds neither arrays nor fragment keys
        // and only clears the maps.
        return new Bundle();
    }

    private void rememberPrimary(final Object object) {
        // If the earlier fragment was collected, get returns null and a new reference is made.
        if (getPrimaryItem() != object)
            primaryItemRef = new WeakReference<Fragment>((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        rememberPrimary(object);

        Fragment fragment = (Fragment) object;

        // Visibility flags change only when the primary fragment changes; repeated calls with the
        // same fragment do nothing.
        if ((currentPrimaryRef == null) || (fragment != currentPrimaryRef.get())) {
            // fragment change.
            if ((currentPrimaryRef != null) && (currentPrimaryRef.get() != null)) {

                currentPrimaryRef.get().setMenuVisibility(false);
                currentPrimaryRef.get().setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            currentPrimaryRef = new WeakReference<Fragment>(fragment);
        }

    }

    /**
     * Null before the first setPrimaryItem or once the fragment has been collected.
     */
    public Fragment getPrimaryItem() {
        return primaryItemRef != null ? primaryItemRef.get() : null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }
}
