/*
 * Keeps one fragment per pager page, keyed by the long id from getItemId, and gathers the adds and
 * removes the pager asks for into one fragment transaction that finishUpdate commits. Two maps,
 * kept in step, link each live fragment to its id and each id to its fragment, so instantiateItem
 * can hand back an existing fragment instead of creating another. restoreState refills those maps
 * from a bundle and marks every fragment it finds as pending removal; a page that asks for that id
 * again takes its fragment back, and finishUpdate removes the rest. setPrimaryItem turns menu
 * visibility and the user-visible hint on for the current page and off for the one before, holding
 * both pages through weak references.
 */
package app.core;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import app.util5.ErrorMessageSanitizer;

/**
 * Implementation of {@link PagerAdapter} that uses a
 * {@link Fragment} to manage each page, keyed by item id.
 * Fragments of removed pages are detached, and fragments found in a
 * restored state bundle are reused for their item ids.
 * <p>
 * <p>Subclasses only need to implement {@link #createFragment(int)}
 * and may override {@link #getItemId(int)}.
 */

public abstract class FragmentPagerStateAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Open transaction shared by instantiateItem, destroyItem and the removals in finishUpdate;
     * null between updates and begun only when first needed.
     */
    private FragmentTransaction curTransaction = null;

    /**
     * Saved states per item id; only restoreState fills this, and instantiateItem gives a matching
     * entry to a new fragment before adding it.
     */
    private androidx.collection.LongSparseArray<Fragment.SavedState> savedStates = new androidx.collection.LongSparseArray<Fragment.SavedState>();
    /**
     * These two maps are inverses of each other; every put and remove in this class touches both
     * so they stay in step.
     */
    private Map<Fragment, Long> fragmentItemIds = new HashMap<>();
    private Map<Long, Fragment> itemIdFragments = new HashMap<>();
    /**
     * Restored fragments that no page has claimed yet; instantiateItem takes one out when its id
     * is asked for again, and finishUpdate removes whatever is left.
     */
    private Set<Fragment> pendingRemoval = new HashSet<>();

    /**
     * Constructor for {@link FragmentPagerStateAdapter}.
     *
     * @param fragmentManager used for the page fragment transactions.
     */
    public FragmentPagerStateAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns a {@link Fragment} that will be displayed by Pager
     * at provided position.
     *
     * @param position of Fragment to be displayed.
     * @return Fragment to be displayed.
     */
    public abstract Fragment createFragment(int position);

    /**
     * Provide a stable id for the item at the given position.
     * Default implementation returns the input position.
     *
     * @param position of the item whose id is being requested.
     * @return Id of the item at provided position.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Queues the removal in the shared transaction and drops the fragment from both maps; a
     * fragment missing from the map yields a null id, and removing null from the second map does
     * nothing.
     */
    private void detachFragment(Fragment f) {
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }

        Long id = fragmentItemIds.remove(f);
        itemIdFragments.remove(id);
        this.curTransaction.remove(f);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment item = (Fragment) object;
        // An IllegalStateException from the fragment manager is sent to Crashlytics after its
        // message is sanitized, so a failed teardown does not crash the pager.
        try {
            detachFragment(item);
        } catch (IllegalStateException ise) {
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(ise));
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Restored fragments that no page reclaimed during this update are removed here, before
        // the commit, so they go in the same transaction.
        if (!pendingRemoval.isEmpty()) {
            Iterator<Fragment> it = pendingRemoval.iterator();
            while (it.hasNext()) {
                Fragment c = it.next();
                detachFragment(c);
            }
            pendingRemoval.clear();
        }
        if (this.curTransaction != null) {
            // State loss is allowed so that a commit made after the host saved its state does not
            // throw; executePendingTransactions then applies the queued adds and removes before
            // this method returns.
            this.curTransaction.commitAllowingStateLoss();
            this.curTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Long itemId = getItemId(position);

        Fragment existing = itemIdFragments.get(itemId);
        // A fragment already mapped to this id is reused as is: leaving pendingRemoval keeps
        // finishUpdate from removing it, and nothing is added to the transaction.
        if (existing != null) {
            pendingRemoval.remove(existing);
            return existing;
        }

        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }

        // The new fragment goes into both maps at once, so a second call for the same id in this
        // update returns it instead of creating a duplicate.
        Fragment fragment = this.createFragment(position);
        this.fragmentItemIds.put(fragment, itemId);
        this.itemIdFragments.put(itemId, fragment);

        Fragment.SavedState inititialSavedState = savedStates.get(itemId);

        // The saved state has to be set before the fragment is added, because setInitialSavedState
        // applies only to fragments that are not yet added.
        if (inititialSavedState != null) {
            fragment.setInitialSavedState(inititialSavedState);
        }

        // New pages start hidden; only setPrimaryItem turns the menu and hint on for the current
        // page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        this.curTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity of the fragment's root view; a fragment with no view yet returns
        // null and matches no real view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            long[] fragmentItemIdsLong = bundle.getLongArray("itemIdsForState");

            Parcelable[] states = bundle.getParcelableArray("states");


            // Everything from before the restore is dropped; fragments that were held only in
            // these maps are forgotten without a removal transaction.
            fragmentItemIds.clear();
            itemIdFragments.clear();
            pendingRemoval.clear();
            savedStates.clear();

            // Ids and states are paired by index, so states[i] belongs to itemIdsForState[i]; no
            // state loads unless both arrays are present.
            if (states != null && fragmentItemIdsLong != null) {
                for (int i = 0; i < states.length; i++) {
                    savedStates.put(fragmentItemIdsLong[i], (Fragment.SavedState) states[i]);
                }
            }
            Iterator<String> iter = bundle.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key.startsWith("fragment")) {
                    // The prefix "fragment" is eight characters long, so the key "fragment42"
                    // gives id 42; a suffix that does not parse as a long throws
                    // NumberFormatException.
                    long itemId = Long.parseLong(key.substring(8));
                    Fragment fragment = fragmentManager.getFragment(bundle, key);

                    // A key whose fragment the manager no longer holds is skipped, and that id
                    // gets a new fragment later.
                    if (fragment == null) {
                        continue;
                    }

                    fragment.setMenuVisibility(false);
                    fragmentItemIds.put(fragment, itemId);
                    itemIdFragments.put(itemId, fragment);
                }
            }

            // Every restored fragment starts as pending; if no page claims it during the next
            // update, finishUpdate removes it.
            pendingRemoval.addAll(fragmentItemIds.keySet());
        }
    }

    @Override
    public Parcelable saveState() {
        // Writes nothing: no ids, states or fragment keys go into the bundle, so none of the keys
        // restoreState reads are present in a bundle made here.
        return new Bundle();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The primary reference is updated before the visibility switch, so getPrimaryFragment
        // already returns the new page during those calls.
        updatePrimaryFragment(object);
        Fragment f = (Fragment) object;

        // hide the previously shown fragment and show the new one
        if (lastSecondaryRef == null || f != lastSecondaryRef.get()) {

            // The previous page is hidden only if it can still be reached; a fragment that has
            // been collected needs no reset.
            if (lastSecondaryRef != null && lastSecondaryRef.get() != null) {
                lastSecondaryRef.get().setMenuVisibility(false);
                lastSecondaryRef.get().setUserVisibleHint(false);
            }


            if (f != null) {
                f.setMenuVisibility(true);
                f.setUserVisibleHint(true);
            }
            lastSecondaryRef = new WeakReference<>(f);
        }

    }


    /**
     * Package-visible, and null until the first setPrimaryItem call.
     */
    WeakReference<Fragment> primaryFragmentRef;
    /**
     * Starts as a reference to null, so the first call with a non-null fragment passes the
     * identity check and shows that fragment.
     */
    private WeakReference<Fragment> lastSecondaryRef = new WeakReference<>(null);

    /**
     * Replaces the reference only when the page differs; a cleared reference returns null, so any
     * non-null page is stored again.
     */
    private void updatePrimaryFragment(Object object) {
        if (getPrimaryFragment() != object) {
            primaryFragmentRef = new WeakReference<>((Fragment) object);
        }
    }

    public Fragment getPrimaryFragment() {
        if (primaryFragmentRef != null) return primaryFragmentRef.get();
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }


}
