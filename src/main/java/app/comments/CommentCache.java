/*
 * Keeps one entry per Submission in a static map that all callers share. Each entry holds a
 * comment list adapter with its sort type, position and offset, so a thread's list can be picked
 * up again by looking up its submission. put skips incomplete input, and get accepts a null key.
 */
package app.comments;

import java.util.Map;

import net.dean.jraw.models.Submission;

import app.reddit.model.SortType;
import app.util5.LruMap;

public class CommentCache {
    /**
     * Lookups depend on Submission's equals and hashCode, and clear() empties the whole map.
     */
    private static Map<Submission, CommentCacheEntry> cache = new LruMap<>(1);

    public static class CommentCacheEntry {
        SortType sortType;
        CommentListAdapter adapter;
        int offset;
        int position;

        public CommentCacheEntry() {

        }

        public CommentCacheEntry(CommentListAdapter commentListAdapter, int position, int offset, SortType sortType) {
            this.sortType = sortType;
            this.adapter = commentListAdapter;
            this.position = position;
            this.offset = offset;
        }

        public CommentListAdapter getAdapter() {
            return adapter;
        }

        public SortType getSortType() {
            return sortType;
        }

        public int getPosition() {
            return position;
        }

        public int getOffset() {
            return offset;
        }
    }

    public static void clear() {
        cache.clear();
    }

    public static CommentCacheEntry get(Submission submission) {
        if (submission == null) {
            return null;
        } else {
            return cache.get(submission);
        }
    }

    public static void put(Submission submission, CommentCacheEntry e) {
        // An entry is stored only when the submission, the entry and its adapter are all non-null;
        // any other call returns and leaves the map unchanged.
        if (submission == null || e == null || e.getAdapter() == null) {
            return;
        } else {
            cache.put(submission, e);
        }
    }
}
