package app.feed2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.items.AdItem;
import app.model.ContentItem;
import app.model.EmptyItem;
import app.model.Placeholder;
import app.task.Task2;
import app.task.TaskQueue;
import app.util5.ErrorClassifier;

/**
 * Keeps the list of cards a pager of cards shows. Changes to the list run one after another on
 * taskQueue; a task that changes the list pauses the queue and resumes it once the view has
 * taken the change on the main thread. The last card tells the state of loading: an EmptyItem
 * while loading, a Placeholder at the end, an AdItem with the error after a failure.
 */
public abstract class BasePresenter {

    /**
     * The screen that shows the cards.
     */
    public interface View2 {
        void runOnUi(Runnable runnable);

        void setCurrentPage(int page, boolean smoothScroll);

        void updateView(boolean flag);

        default void swipeNext() {
        }

        default void swipePrevious() {
        }

        default void disableSwipe2() {
        }

        default void enableSwipe2() {
        }

        default void enableNavigation() {
        }

        default void disableNavigation() {
        }

        default void onImageDone() {
        }

        default void onVideoDone() {
        }
    }

    /**
     * A pager of posts that the presenter drives page by page.
     */
    public interface PresenterView {
        void runOnPager(Runnable runnable);

        void onPageChanged(int oldPosition, boolean isScroll);

        void onPageReset();

        void onPageHidden();

        BasePresenter getPresenter();

        void onVisibilityChanged(boolean visible);

        void onPageLoaded();

        void onPageRefresh();
    }

    protected View2 view;
    protected List<ContentItem> items = new ArrayList<>();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final TaskQueue taskQueue = new TaskQueue("presenter");
    private boolean loading;

    public BasePresenter(View2 view) {
        this.view = view;
    }

    protected void load(boolean showProgress) {
        if (showProgress) {
            showLoadingState();
        }
        setLoading(true);
    }

    public void retry() {
        load(true);
    }

    public ContentItem getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public int indexOfItem(ContentItem item) {
        return items == null ? -1 : items.indexOf(item);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public int getItemCount() {
        return getCount();
    }

    public boolean isLoading() {
        return loading;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
        onLoadingChanged(loading);
    }

    protected void showLoading(boolean loading) {
        setLoading(loading);
    }

    protected void onLoadingChanged(boolean loading) {
    }

    protected void onItemsQueued() {
    }

    protected void onQueueUpdated() {
    }

    protected void showLoadingState() {
        setLastCard(new EmptyItem());
    }

    protected void showEmptyState() {
        setLastCard(new Placeholder());
    }

    /**
     * Shows the error as the last card; null shows the end of the list.
     */
    protected void setError(ErrorClassifier.ErrorType error) {
        setLastCard(error == null ? new Placeholder() : new AdItem(error));
    }

    /**
     * Puts the card in place of the last state card, or after the content.
     */
    private void setLastCard(final ContentItem card) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();
                final Runnable update = new Runnable() {
                    @Override
                    public void run() {
                        int last = items.size() - 1;
                        if (last >= 0 && isStateCard(items.get(last))) {
                            items.set(last, card);
                        } else {
                            items.add(card);
                        }
                        view.updateView(false);
                        if (card instanceof AdItem) {
                            view.onImageDone();
                        }
                        taskQueue.resume();
                    }
                };
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.runOnUi(update);
                    }
                });
            }
        });
    }

    private static boolean isStateCard(ContentItem item) {
        return item instanceof EmptyItem || item instanceof Placeholder || item instanceof AdItem;
    }

    protected void onDetach() {
        handler.removeCallbacksAndMessages(null);
        taskQueue.stop();
    }

    public void destroy() {
        onDetach();
    }
}
