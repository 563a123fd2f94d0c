/*
 * Keeps the view's item list in step with a listing of submissions. Each Submission entry becomes
 * a card, of the compact or the full kind depending on the compact flag. Every listing callback
 * enqueues a task that pauses the queue and posts the list edit to the UI thread, and that UI step
 * resumes the queue, so edits run one at a time in the order they arrive. Listing indices are
 * mapped to list positions by counting CardItem rows, because the list can also hold status,
 * tutorial and other non-card rows. reloadCards then decides which trailing row (empty, error or
 * loading) follows the last card.
 */
package app.feed2;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Submission;

import app.items.AdItem;
import app.comments2.ContentListing;
import app.comments2.ContributionFeedFragment;
import app.comments2.DerivedInstanceHolder;
import app.comments2.InstanceHolder;
import app.joey.Tutorial.TutorialBase;
import app.joey.Tutorial.TutorialMaster;
import app.model.ContentItem;
import app.model.EmptyItem;
import app.model.Placeholder;
import api.ApiError;
import app.submission.CardItem;
import app.task.Task2;
import app.util5.ErrorClassifier;

/**
 * Mirrors a ContentListing into the item list that the view draws. Each change is queued on
 * taskQueue and applied through view.runOnUi, and resume runs only after the UI step, so a
 * task counts as open until its list change is made.
 */
public class FeedPresenter extends BasePresenter implements ContentListing.ListingListener, ContentListing.LoadingListener {

    /**
     * Page that initialize scrolls to once the first cards are built; zero or below means no
     * scroll.
     */
    int position;
    ContributionFeedFragment submissions;
    /**
     * Picks the SubmissionItem class that wraps each Submission: the one in this package when
     * true, the one in app.submission when false.
     */
    boolean compact;

    public FeedPresenter(BasePresenter.View2 view, ContributionFeedFragment submissions, int position, boolean compact) {
        super(view);

        this.compact = compact;
        this.position = position;
        this.submissions = submissions;

        // Registers for both list-change and load callbacks; onDetach removes both registrations.
        submissions.addListener(this);
        this.submissions.addLoadListener(this);

        initialize();
    }

    /**
     * Inserts one tutorial row into items at index clamped to 0..items.size(), so an index of 7
     * with 3 items inserts at 3. It does this only while the prefs key is not yet marked and
     * newItems is non-empty, and marks the key so the row is added at most once. Null lists are
     * ignored.
     */
    private void insertSwipeTutorial(List<ContentItem> items, List<ContentItem> newItems, int index) {
        if (items == null || newItems == null) return;
        if (!TutorialMaster.getPrefs().allShown("SWIPE_UP_MEDIA_CARDS")
                && !newItems.isEmpty()) {
            //Show the swipe up tutorial once, the first time cards are added.
            TutorialMaster.getPrefs().markShown("SWIPE_UP_MEDIA_CARDS");
            items.add(Math.min(Math.max(index, 0), items.size()), new TutorialBase());
        }
    }

    private void initialize() {
        // If the listing already has entries, cards are built at once. If not, the loading state
        // is shown and the clear and load-finished paths run, ending in reloadCards choosing the
        // trailing row.
        if (submissions.size2() > 0) {
            onCleared();

            // The scroll task is queued after onCleared's task, so setCurrentPage runs only once
            // the cards are in items.
            if(position > 0) {
                taskQueue.enqueue(new Task2() {
                    @Override
                    public void execute() {
                        // Pausing holds later tasks until the UI step has set the page and resumed
                        // the queue.
                        taskQueue.pause();
                        final Runnable scroll = new Runnable() {
                            @Override
                            public void run() {
                                view.setCurrentPage(position, false);
                                taskQueue.resume();
                            }
                        };
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.runOnUi(scroll);
                            }
                        });
                    }
                });
            }
        } else {
            // Loading is shown before the queued clear. If that leaves items as a lone EmptyItem,
            // onCleared appends cards after it instead of replacing the list.
            showLoadingState();
            onCleared();
            onLoadFinished();
        }
    }

    /**
     * True only when items is exactly one EmptyItem, meaning only a status row is shown.
     */
    private boolean isLoadingOnly() {
        return items != null && items.size() == 1 && (items.get(0) instanceof EmptyItem);
    }

    /**
     * False for empty, ad and placeholder rows; anything else, a tutorial row included, counts as
     * content.
     */
    private boolean isContentItem(ContentItem item) {
        return !(item instanceof EmptyItem || item instanceof AdItem || item instanceof Placeholder);
    }

    @Override
    public void onError(ApiError error, ErrorClassifier.ErrorType errorType) {

        // Only the classified error type is passed on to the error display.
        setError(errorType);
    }

    @Override
    protected void onLoadingChanged(boolean loading) {

        super.onLoadingChanged(loading);
        // Keeps the listing's loading flag matching the presenter's.
        submissions.setLoading(loading);
    }

    /**
     * Adds a trailing state row only when the list is empty or ends in a content row, so an
     * existing status row is never stacked twice. For example, with [card, card] the code shows
     * the empty state if the listing has no more, shows the error if it has one, and otherwise
     * shows loading.
     */
    public void reloadCards() {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();
                final Runnable update = new Runnable() {
                    @Override
                    public void run() {
                        if (items == null) return;
                        int size = items.size();
                        ContentItem last = size != 0 ? items.get(size - 1) : null;
                        if (size == 0 || isContentItem(last)) {
                            if (!submissions.hasMore()) {
                                showEmptyState();
                            } else if (submissions.hasError()){
                                setError(submissions.getErrorType());
                            } else {
                                showLoadingState();
                            }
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

    //Position in items of the given submission, counting only card items.
    int indexOfSubmission(int submissionNumber) {
        // Starts at -1 so the first CardItem counts as number 0; with [tutorial, card, card] and
        // submissionNumber 1 it returns 2, and with fewer cards it returns -1.
        int currentSubmission = -1;
        for(int i = 0; i < items.size(); i++) {
            ContentItem item = items.get(i);
            if(item instanceof CardItem) {
                currentSubmission += 1;
            } else {
                continue;
            }
            if(currentSubmission == submissionNumber) return i;
        }
        return -1;
    }

    @Override
    public void onLoadStarted() {}

    /**
     * Turns loading off only when the list ends in an EmptyItem; onLoadingChanged also clears the
     * listing's flag.
     */
    public void dismissLoading() {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();
                final Runnable update = new Runnable() {
                    @Override
                    public void run() {
                        if (items == null) return;
                        int size = items.size();
                        ContentItem last = size != 0 ? items.get(size - 1) : null;
                        if(last instanceof EmptyItem) {
                            onLoadingChanged(false);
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

    @Override
    public void onCleared() {

        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();
                final Runnable update = new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds cards from every Submission entry; other entry types are
                        // skipped, so card numbers follow Submission order rather than raw listing
                        // indices.
                        List<ContentItem> cards = new ArrayList<>();
                        for(int i = 0; i < submissions.size2(); i++) {
                            if(submissions.getItem(i) instanceof Submission) {
                                if(compact) {
                                    cards.add(new SubmissionItem((Submission)submissions.getItem(i)));
                                } else {
                                    cards.add(new app.submission.SubmissionItem((Submission)submissions.getItem(i)));
                                }
                            }
                        }

                        // With only a status row shown, the tutorial goes after it and the cards
                        // are appended, keeping the status row first. Otherwise the whole list is
                        // replaced, dropping any status, tutorial or ad rows.
                        if (isLoadingOnly()) {
                            insertSwipeTutorial(items, cards, items.size());

                            items.addAll(cards);
                        } else {
                            items = new ArrayList<>();
                            items.addAll(cards);
                        }
                        view.updateView(false);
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

    @Override
    public void onItemInserted(final int index) {

        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();
                final Runnable update = new Runnable() {
                    @Override
                    public void run() {
                        // The listing index is used as a card number. When no card has that
                        // number, for example index 5 with two cards, the new card is appended at
                        // the end.
                        int itemIndex = indexOfSubmission(index);
                        if(itemIndex < 0) itemIndex = items.size();
                        // Entries that are not Submissions get no card, but the queue is still
                        // resumed below.
                        if(submissions.getItem(index) instanceof Submission) {
                            ContentItem item = compact
                                    ? new SubmissionItem((Submission) submissions.getItem(index))
                                    : new app.submission.SubmissionItem((Submission) submissions.getItem(index));

                            items.add(itemIndex, item);
                            view.updateView(false);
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

    @Override
    public void onEmpty() {

        setError(null);
    }

    @Override
    public void onLoadFinished() {

        // This task does not pause, so it hides loading and posts onVideoDone straight away.
        // reloadCards is queued behind it and picks the trailing row.
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                showLoading(false);
                handler.post(view::onVideoDone);
            }
        });

        reloadCards();
    }

    @Override
    public void onDataChanged() {}

    @Override
    public void onItemRemoved(final int index) {

        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();
                final Runnable update = new Runnable() {
                    @Override
                    public void run() {
                        // A card is removed only if a card with that number exists, the index is
                        // still inside the listing, and that entry is still a Submission;
                        // otherwise the step just resumes.
                        int itemIndex = indexOfSubmission(index);
                        if(itemIndex >= 0 && itemIndex < items.size()) {
                            if(index < submissions.size2()) {
                                if(submissions.getItem(index) instanceof Submission) {
                                    items.remove(itemIndex);
                                    view.updateView(false);
                                }
                            }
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

    @Override
    public void onItemUpdated(int index, InstanceHolder instance) {
        // Updates reported with the shared DerivedInstanceHolder instance are ignored; others only
        // redraw, with no cards rebuilt.
        if (instance == DerivedInstanceHolder.getInstance()) return;
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();
                final Runnable update = new Runnable() {
                    @Override
                    public void run() {

                        view.updateView(false);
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

    @Override
    public void onItemMoved(final int start, final int count) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();
                final Runnable update = new Runnable() {
                    @Override
                    public void run() {
                        // Cards for listing entries start to start+count are inserted where card
                        // number start sits, or at the end. With 10 entries, start 8 and count 5,
                        // startIndex is 8 and endIndex is 10, giving cards for entries 8 and 9.
                        int itemIndex = indexOfSubmission(start);
                        if(itemIndex < 0) itemIndex = items.size();
                        List<ContentItem> newItems = new ArrayList<>();
                        int startIndex = Math.min(start, submissions.size2() - 1);
                        int endIndex = Math.min(start + count, submissions.size2());
                        // On an empty listing startIndex is -1, so no cards are built and an empty
                        // list is inserted.
                        if(startIndex >= 0) {
                            for (int i = startIndex; i < endIndex; i++) {
                                if(submissions.getItem(i) instanceof Submission) {
                                    if(compact) {
                                        newItems.add(new SubmissionItem((Submission) submissions.getItem(i)));
                                    } else {
                                        newItems.add(new app.submission.SubmissionItem((Submission) submissions.getItem(i)));
                                    }
                                }
                            }
                        }

                        items.addAll(itemIndex, newItems);
                        view.updateView(false);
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

    @Override
    public void onDetach() {

        // Unregistering stops the listing from enqueueing more tasks on this presenter; the null
        // check covers a presenter with no listing.
        super.onDetach();
        if (submissions != null) {
            submissions.removeListener(this);
            submissions.removeLoadListener(this);
        }
    }
}
