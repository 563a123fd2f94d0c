package androidx.fragment.app;

/**
 * A page whose content its host can reload.
 */
public abstract class RefreshableFragment extends Fragment {

    /**
     * Reloads the content; playMedia says whether its media starts playing again.
     */
    public abstract void refreshContent(boolean playMedia);
}
