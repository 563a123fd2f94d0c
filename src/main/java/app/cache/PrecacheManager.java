/*
 * Keeps one process-wide registry that ties precache entries, which are tasks on a shared queue,
 * to the feed fragment that asked for them. It reorders or drops those queued tasks as fragments
 * come and go. precache maps each entry to its fragment and enqueues it. refreshFragment takes
 * other fragments' entries off the queue and adds them again, and clearFor drops a fragment's
 * entries and anything no longer queued. linkedImageEntries and mediaMetadataEntries index entries
 * by Submission so that removeSubmission can find them. Every cache uses weak keys and weak
 * values, so a mapping can vanish once either side is garbage collected.
 */
package app.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dean.jraw.models.Submission;

import app.comments2.ContributionFeedFragment;
import app.task.Task2;
import app.task.TaskQueue;

public class PrecacheManager {
    private static PrecacheManager instance;
    /**
     * The queue is the record of which entries are still live: evictUnused drops any entryCache
     * key that is not on it.
     */
    private TaskQueue seenStore;
    /**
     * Maps each entry to the fragment that asked for it. entriesIn and entriesNotIn compare these
     * values with == against a fragment.
     */
    private Cache<PrecacheEntry, ContributionFeedFragment> entryCache;
    private Cache<Submission, PrecacheEntry> linkedImageEntries;
    private Cache<Submission, PrecacheEntry> mediaMetadataEntries;
    /**
     * Maps a feed fragment to the VisibleFragment given for it by setFragment. precache reads this
     * to decide whether to refresh.
     */
    private Cache<ContributionFeedFragment, androidx.fragment.app.VisibleFragment> fragmentCache;

    private PrecacheManager() {
        this.seenStore = new TaskQueue("pcg", 1);
        // Guava's weakKeys compares keys by identity, so a lookup needs the very object that was
        // put, not an equal one.
        this.entryCache = CacheBuilder.newBuilder()
                .weakKeys()
                .weakValues()
                .build();
        this.fragmentCache = CacheBuilder.newBuilder()
                .weakKeys()
                .weakValues()
                .build();
        this.linkedImageEntries = CacheBuilder.newBuilder()
                .weakKeys()
                .weakValues()
                .build();
        this.mediaMetadataEntries = CacheBuilder.newBuilder()
                .weakKeys()
                .weakValues()
                .build();
    }


    private void evictUnused() {
        // Takes a snapshot of the queue as a set, so each cached entry can be checked against it.
        // Keys not found are gathered first and invalidated in a second loop.
        Set<Task2> seenEntries = new HashSet<>(this.seenStore.getTasks());
        List<PrecacheEntry> evict = new ArrayList<>();
        for (PrecacheEntry cacheEntry: this.entryCache.asMap().keySet()) {
            if (!seenEntries.contains(cacheEntry)) {
                evict.add(cacheEntry);
            }
        }
        for (PrecacheEntry e: evict) {
            if (e != null) {
                this.entryCache.invalidate(e);
            }
        }
        // cleanUp runs pending maintenance now, so entries whose weak references were collected
        // are purged too.
        this.entryCache.cleanUp();
    }



    private void cacheEntry(final PrecacheEntry precacheEntry, final ContributionFeedFragment fragment){
        if (precacheEntry == null || fragment == null) {
            return;
        }

        // Only linked-image and media-metadata entries that have a submission are indexed by
        // Submission. A preview-image entry goes only into entryCache and the queue, so
        // removeSubmission never reaches it.
        if (precacheEntry.getSubmission() != null &&
                precacheEntry.getType() == PrecacheType.precacheLinkedImage) {
            this.linkedImageEntries.put(precacheEntry.getSubmission(), precacheEntry);
        }

        if (precacheEntry.getSubmission() != null &&
                precacheEntry.getType() == PrecacheType.precacheMediaMetadata) {
            this.mediaMetadataEntries.put(precacheEntry.getSubmission(), precacheEntry);
        }

        // The entry is both mapped to its fragment and enqueued; clearFor and evictUnused undo
        // both.
        this.entryCache.put(precacheEntry, fragment);
        this.seenStore.enqueue(precacheEntry);
    }


    public static PrecacheManager getInstance() {
        if (instance == null) {
            instance = new PrecacheManager();

        }
        return instance;
    }

    // queued entries that belong to another fragment
    private List<Task2> entriesNotIn(final ContributionFeedFragment fragment) {
        // An entry with no mapping left in entryCache, for example because its weak value was
        // collected, yields null. Null differs from any non-null fragment, so such an entry is
        // counted as another fragment's.
        List<Task2> res = new ArrayList<>();
        if (fragment == null) {
            return res;
        }
        for (Task2 task: this.seenStore.getTasks()) {
            if (task instanceof PrecacheEntry) {
                if (this.entryCache.getIfPresent(task) != fragment) {
                    res.add(task);
                }
            }
        }
        return res;
    }

    private List<Task2> entriesIn(final ContributionFeedFragment fragment) {
        List<Task2> res = new ArrayList<>();
        if (fragment == null) {
            return res;
        }
        for (Task2 task: this.seenStore.getTasks()) {
            if (task instanceof PrecacheEntry) {
                // Only entries still mapped to this exact fragment object, compared by reference,
                // are returned.
                if (this.entryCache.getIfPresent(task) == fragment) {
                    res.add(task);
                }
            }
        }
        return res;
    }

    public void precache(final ContributionFeedFragment fragment, final List<PrecacheEntry> entries) {
        if (fragment == null || entries == null || entries.isEmpty()) {
            return;
        }

        // cacheEntry skips null entries in the list.
        for (PrecacheEntry e: entries) {
            cacheEntry(e, fragment);
        }
        // there could be already an fragment loaded
        // refresh after cache it
        androidx.fragment.app.VisibleFragment f = this.fragmentCache.getIfPresent(fragment);
        // The refresh happens only if setFragment has already registered a VisibleFragment for
        // this feed fragment and that fragment is seen by the user; otherwise the entries just
        // wait on the queue.
        if (f != null && f.isSeenByUser()) {
            this.refreshFragment(fragment);
        }
    }

    public void removeSubmission(final Submission s) {
        if (s == null) {
            return;
        }
        // The lookup is by identity, so s must be the same Submission object that the entry was
        // indexed with.
        PrecacheEntry entry = this.linkedImageEntries.getIfPresent(s);
        if (entry != null) {
            // An entry that was still queued is put back through enqueueFirst. An entry that was
            // no longer queued instead loses its Submission index mapping.
            if (this.seenStore.remove(entry)) {
                this.seenStore.enqueueFirst(entry);
            }
            else {
                this.linkedImageEntries.invalidate(s);
            }
        }

        entry = this.mediaMetadataEntries.getIfPresent(s);
        if (entry != null) {
            if (this.seenStore.remove(entry)) {
                this.seenStore.enqueueFirst(entry);
            }
            else {
                this.mediaMetadataEntries.invalidate(s);
            }
        }
    }

    public void refreshFragment(final ContributionFeedFragment fragment){
        if (fragment == null) {
            return;
        }
        // This fragment's own entries are left in place. Example: with queue [A1, B1, A2],
        // refreshing for B removes A1 and A2 and re-adds them through enqueueAll.
        List<Task2> entries = this.entriesNotIn(fragment);
        if (entries == null || entries.isEmpty()) {
            return;
        }
        this.seenStore.removeAll(entries);
        this.seenStore.enqueueAll(entries);
    }

    public void clearFor(final ContributionFeedFragment fragment){
        if (fragment == null) {
            return;
        }
        // The order is: the fragment's queue and entryCache entries first, then its
        // VisibleFragment mapping, then cleanUp on each cache. Finally evictUnused drops
        // entryCache keys that are no longer queued for any fragment.
        List<Task2> entries = this.entriesIn(fragment);
        for (Task2 e :entries) {
            this.seenStore.remove(e);
            if (e != null) {
                this.entryCache.invalidate(e);
            }
        }
        this.fragmentCache.invalidate(fragment);
        this.entryCache.cleanUp();
        this.fragmentCache.cleanUp();
        this.linkedImageEntries.cleanUp();
        this.mediaMetadataEntries.cleanUp();
        this.evictUnused();
    }


    /**
     * Only precacheLinkedImage and precacheMediaMetadata get a Submission index in cacheEntry.
     */
    public enum PrecacheType {
        precachePreviewImage,
        precacheLinkedImage,
        precacheMediaMetadata;
    }


    /**
     * For a fragment's post-caching refresh to happen, this must be called before precache for
     * that fragment. Null arguments are ignored.
     */
    public void setFragment(final ContributionFeedFragment feedFragment, final androidx.fragment.app.VisibleFragment f) {
        if (feedFragment == null || f == null) {
            return;
        }
        this.fragmentCache.put(feedFragment, f);
    }

    /**
     * Entries are queue tasks. getType and getSubmission decide whether cacheEntry indexes an
     * entry by Submission.
     */
    public static abstract class PrecacheEntry extends Task2 {
        public abstract PrecacheType getType();
        public abstract Submission getSubmission();
    }
}
