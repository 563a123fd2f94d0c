package app.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.items.PagerItem;
import app.pager.PageHost;

/**
 * A page of a pager that shows one PagerItem of its host.
 */
public abstract class PagerFragment extends Fragment {

    public abstract PagerItem getDataItem();

    /**
     * The key of this page, given as the "page_key" argument; null when there is none.
     */
    public String getPageKey() {
        Bundle args = getArguments();
        return args == null ? null : args.getString("page_key");
    }

    /**
     * The parent fragment if it is a PageHost, else the activity if it is one, else null.
     */
    protected PageHost getPageHost() {
        if (getParentFragment() instanceof PageHost) {
            return (PageHost) getParentFragment();
        }
        if (getActivity() instanceof PageHost) {
            return (PageHost) getActivity();
        }
        return null;
    }
}
