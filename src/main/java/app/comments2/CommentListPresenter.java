/*
 * Shows the comment threads of one submission. The constructor creates a CommentLoader with this
 * presenter as its listener and starts a load. onLoaded, which must run on the main thread, hands
 * the loaded trees to loadItems, and loadItems puts four tasks on taskQueue. Each of the first
 * three pauses the queue, posts its update through handler to view.runOnUi, and resumes the queue
 * only when that update ends, so the steps run strictly in order: header items first, then thread
 * items, then scrolling to a selection. The fourth task clears the loading state. seenGroups lasts
 * across loads, so delivering the same trees again adds no duplicate threads.
 */
package app.comments2;

import android.os.Looper;

import app.feed2.BasePresenter;
import app.holder.CommentsLoadedEvent;
import app.model.ContentItem;
import app.model.ListingItem;
import app.model.PostItem;
import app.model.SubmissionItem;
import app.task.Task2;
import app.util5.ErrorClassifier;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import net.dean.jraw.models.Submission;

import app.joey.Tutorial.TutorialBase;
import app.joey.Tutorial.TutorialMaster;

public class CommentListPresenter extends BasePresenter implements CommentLoader.CommentListener {
    String submissionId;
    CommentLoader dataLoader;

    /**
     * Holds the trees whose threads are already in items, kept in insertion order. Membership
     * depends on how CommentTree defines equality.
     */
    LinkedHashSet<CommentTree> seenGroups = new LinkedHashSet<>();

    /**
     * Ids are compared with each item's getTypeName(), tried in list order. The first id that
     * matches any item decides which page is shown.
     */
    List<String> pendingSelectionIds = new LinkedList<>();

    public CommentListPresenter(BasePresenter.View2 view, String submissionId, String sort, List<String> selectionIds) {
        super(view);

        this.submissionId = submissionId;
        dataLoader = new CommentLoader(submissionId, sort, this);
        load(false);

        if(selectionIds != null) {
            this.pendingSelectionIds.clear();
            this.pendingSelectionIds.addAll(selectionIds);
        }
    }


    @Override
    protected void load(boolean showProrgess) {
        super.load(showProrgess);
        dataLoader.refresh();
    }

    @Override
    public void onError(ErrorClassifier.ErrorType error) {
        setError(error);
    }



    private void loadItems(List<CommentTree> trees) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();

                Runnable update = new Runnable() {
                    @Override
                    public void run() {
                        // The prompt is marked as shown before it is added, so it appears on at
                        // most one load.
                        if (!TutorialMaster.getPrefs().allShown("SWIPE_UP")) {
                            TutorialMaster.getPrefs().markShown("SWIPE_UP");
                            items.add(new TutorialBase());
                        }

                        boolean hasPost = false;
                        boolean hasSubmission = false;
                        // Scans the existing items so that a reload adds no second submission or
                        // post header.
                        for(ContentItem item : items) {
                            if(item instanceof SubmissionItem) hasSubmission  = true;
                            if(item instanceof PostItem) hasPost   = true;
                        }

                        if(!hasSubmission) {
                            SubmissionItem subm = new SubmissionItem(dataLoader.getSubmission());
                            items.add(subm);
                        }

                        if(!hasPost) {
                            PostItem post = new PostItem(dataLoader.getSubmission());
                            items.add(post);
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

        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();

                Runnable update = new Runnable() {
                    @Override
                    public void run() {
                        List<ContentItem> newItems = new ArrayList<>();
                        List<CommentTree> newGroups = new ArrayList<>();

                        for(CommentTree g : trees) {

                            // Skips a tree already shown on an earlier load, so its threads are
                            // not added again.
                            if(seenGroups.contains(g)) continue;

                            newGroups.add(g);

                            // Each thread of a new tree becomes its own ListingItem, in thread
                            // index order.
                            for(int i = 0; i < g.getThreadCount(); i++) {
                                newItems.add(new ListingItem(g.getThread(i)));
                            }
                        }


                        seenGroups.addAll(newGroups);
                        items.addAll(newItems);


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

        onItemsQueued();
        onQueueUpdated();

        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                taskQueue.pause();

                Runnable update = new Runnable() {
                    @Override
                    public void run() {

                        if(pendingSelectionIds != null) {
                            boolean showing = false;
                            // The loop stops once an id matches an item. Null ids, and ids that
                            // match no item, fall through to the next id.
                            for (int i = 0; i < pendingSelectionIds.size() && !showing; i++) {
                                String id = pendingSelectionIds.get(i);
                                if(id == null) continue;

                                for(int position = 0; position < items.size(); position++) {
                                    ContentItem item = items.get(position);
                                    if(item.getTypeName().equals(id)) {
                                        view.setCurrentPage(position, true);
                                        showing = true;
                                        break;
                                    }
                                }

                            }
                        }

                        // Posted only after the selection step, so listeners see the final item
                        // list.
                        EventBus.getDefault().post(new CommentsLoadedEvent());
                        view.onVideoDone();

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

        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                // Runs only after the three UI tasks have resumed the queue. It does not pause,
                // because nothing is queued after it.
                setLoading(false);
            }
        });
    }

    @Override
    public void onLoaded(List<CommentTree> trees) {
        // Throws unless called on the main looper's thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Can only be called from Main Thread");
        }
        loadItems(trees);
    }

    public int getCommentCount() {
        return dataLoader.getCount();
    }

    public Submission getSubmission() {
        return dataLoader.getSubmission();
    }
}
