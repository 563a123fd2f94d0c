/*
 * Declares an activity on SlidingBaseActivity that meets the presenter-view and page-host
 * contracts with empty callbacks, so page events reach it but change nothing.
 */
package o.o.joey.Activities;

import app.feed2.BasePresenter;
import app.fragments.BasePageFragment;

public class PostsViewPagerActvity extends SlidingBaseActivity implements BasePresenter.PresenterView, BasePageFragment.PresenterHost {
    /**
     * The runnable is neither run nor stored, so work passed here never executes.
     */
    @Override
    public void runOnPager(Runnable runnable) {

    }

    @Override
    public void onPageChanged(int oldPosition, boolean isScroll) {

    }

    @Override
    public void onPageReset() {

    }

    @Override
    public void onPageHidden() {

    }

    /**
     * Always yields null, since this activity holds no presenter.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onPageRefresh() {

    }
}
