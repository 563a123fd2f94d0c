/*
 * Base for pager pages that find their presenter through an enclosing host and expose the item
 * they show.
 */
package app.fragments;

import androidx.fragment.app.VisibleFragment;

import app.feed2.BasePresenter;
import app.model.ContentItem;

public abstract class BasePageFragment extends VisibleFragment {

    /**
     * The parent fragment is checked before the activity. When neither implements PresenterHost,
     * this throws IllegalStateException.
     */
    protected BasePresenter resolvePresenter() {
        if (getParentFragment() instanceof PresenterHost) {
            PresenterHost host = (PresenterHost) getParentFragment();
            return host.getPresenter();

        } else if (getActivity() instanceof PresenterHost) {
            PresenterHost host = (PresenterHost) getActivity();
            return host.getPresenter();
        }

        throw new IllegalStateException("");
    }

    public abstract ContentItem getPageItem();

    public interface PresenterHost {
        BasePresenter getPresenter();
    }

}
