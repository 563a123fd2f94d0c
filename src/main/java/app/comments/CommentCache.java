package app.comments;

import java.util.Map;

import net.dean.jraw.models.Submission;

import app.reddit.model.SortType;
import app.util5.LruMap;

public class CommentCache {
    /**
     * Static, so it is shared by every caller; lookups depend on Submission equality.
     */
    private static Map<Submission, CommentCacheEntry> cache = new LruMap<>(1);

    public static class CommentCacheEntry {
        SortType sortType;
        CommentListAdapter adapter;
        int count;
        int position;

        public CommentCacheEntry() {

        }

        public CommentCacheEntry(CommentListAdapter commentListAdapter, int count, int position, SortType sortType) {
            this.sortType = sortType;
            this.adapter = commentListAdapter;
            this.count = count;
            this.position = position;
        }

        public CommentListAdapter getAdapter() {
            return adapter;
        }

        /**
         * Returns the sort type despite the name.
         */
        public SortType getSubmission() {
            return sortType;
        }

        public int getPosition() {
            return position;
        }

        public int getCount() {
            return count;
        }
    }

    public static void clear() {
        cache.clear();
    }

    public static CommentCacheEntry get(Submission submission) {
        if (submission == null) {
            // A null submission gives null, the same as a miss.
            return null;
        } else {
            CommentCacheEntry adap = cache.get(submission);
            return adap;
        }
    }

    public static void put(Submission submission, CommentCacheEntry e) {
        // Null keys, null entries and entries without an adapter are dropped silently.
        if (submission == null || e == null || e.getAdapter() == null) {
            return;
        } else {
            cache.put(submission, e);
        }
    }
}
