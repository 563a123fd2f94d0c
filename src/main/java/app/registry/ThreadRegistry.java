package app.registry;

import java.util.Map;
import java.util.WeakHashMap;

import net.dean.jraw.models.Submission;

import app.comments.CommentTreeNode;
import app.tree.TreeNode;
import app.util5.ErrorClassifier;

/**
 * The comment threads open on screen, each under its thread id. Entries are held weakly, so a
 * thread that is gone leaves the registry by itself.
 */
public class ThreadRegistry {

    public interface ThreadRegistryListener {
        void onRefreshRequested();

        void onTimeRangeChanged(long range);

        void onError(ErrorClassifier.ErrorType errorType);

        void onLoadComplete(TreeNode<CommentTreeNode> root, Submission original);
    }

    private static final ThreadRegistry instance = new ThreadRegistry();

    private final Map<ThreadRegistryListener, String> threads = new WeakHashMap<>();

    public static ThreadRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String threadId, ThreadRegistryListener listener) {
        if (listener != null) {
            threads.put(listener, threadId);
        }
    }

    public synchronized void unregister(ThreadRegistryListener listener) {
        threads.remove(listener);
    }

    public synchronized boolean isRegistered(ThreadRegistryListener listener) {
        return threads.containsKey(listener);
    }
}
