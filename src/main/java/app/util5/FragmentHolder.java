package app.util5;

import androidx.fragment.app.b_2;

import java.lang.ref.WeakReference;

/**
 * Keeps only a weak reference, so the stored b_2 can still be garbage collected.
 */
public class FragmentHolder {

    private static FragmentHolder instance;
    private WeakReference<b_2> fragmentRef;

    private FragmentHolder(){

    }

    public static FragmentHolder getInstance(){
        if(instance == null){
            instance = new FragmentHolder();
        }
        return instance;
    }

    /**
     * Returns null if nothing was set or the referent has been collected.
     */
    public b_2 getFragment() {
        if (fragmentRef != null) {
            return fragmentRef.get();
        }

        return null;
    }

    public void setFragment(b_2 fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }
}
