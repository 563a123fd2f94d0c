/*
 * A lazily created singleton that holds the most recently set VisibleFragment weakly. getFragment
 * returns null if nothing was set or if the fragment has since been collected.
 */
package app.util5;

import androidx.fragment.app.VisibleFragment;

import java.lang.ref.WeakReference;

/**
 * Keeps only a weak reference, so the stored VisibleFragment can still be garbage collected.
 */
public class FragmentHolder {

    private static FragmentHolder instance;
    private WeakReference<VisibleFragment> fragmentRef;

    private FragmentHolder(){

    }

    public static FragmentHolder getInstance(){
        if(instance == null){
            instance = new FragmentHolder();
        }
        return instance;
    }

    public VisibleFragment getFragment() {
        if (fragmentRef != null) {
            return fragmentRef.get();
        }

        return null;
    }

    public void setFragment(VisibleFragment fragment) {
        // Passing null stores an empty reference, so getFragment then returns null.
        this.fragmentRef = new WeakReference<>(fragment);
    }
}
