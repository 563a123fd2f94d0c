package app.fragments;

import android.os.Bundle;

import app.items.PagerItem;
import app.model.ContentItem;
import app.pager.PageHost;

/**
 * A page of a pager that shows one PagerItem of its host.
 */
public abstract class PagerFragment extends BasePageFragment {

    public abstract PagerItem getDataItem();

    @Override
    public ContentItem getPageItem() {
        PagerItem item = getDataItem();
        return item instanceof ContentItem ? (ContentItem) item : null;
    }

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
