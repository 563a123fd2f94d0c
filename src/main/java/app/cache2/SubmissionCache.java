/*
 * Records which submissions have been viewed, with the comment count seen at the latest view and
 * at the latest save-intent view, in an in-memory map backed by a Room table. Reads check the map
 * first and fall back to the DAO, caching misses as null. saveSubmission updates the map at once
 * and writes the entry to the database on JoeyRoomDatabase.ioExecutor, showing a one-time warning
 * if the database is full. Entries handed out are the same objects held in the map, so
 * saveSubmission changes them in place.
 */
package app.cache2;

import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;
import java.util.HashMap;

import net.dean.jraw.models.Submission;

import app.settings.AppSettings;
import app.util5.ErrorMessageSanitizer;
import history.hide.SubmissionHider;
import o.o.joey.MyApplication;
import o.o.joey.db.JoeyRoomDatabase;

/**
 * Tracks viewed submissions and their scores
 */

public class SubmissionCache {
    private static SubmissionCache instance;
    /**
     * A key mapped to null marks a database miss so later lookups skip the query; containsKey, not
     * get, tells that apart from a key not loaded yet.
     */
    private HashMap<String, SubmissionEntry> cache = new HashMap<>();
    private SubmissionDao dao;

    private SubmissionCache() {
        dao = JoeyRoomDatabase.getInstance(MyApplication.getInstance())
            .postHistoryDao();
    }

    static void prepareDatabase() {
        ensureDatabase();
    }

    public static SubmissionCache getInstance() {
        if (instance == null) {
            instance = new SubmissionCache();
        }
        return instance;
    }

    /**
     * Load an entry into the cache. Use only when needed
     */
    private SubmissionEntry loadEntryByKey(String key) {
        // Blank keys return null before any lookup.
        if (org.apache.commons.lang3.StringUtils.isBlank(key)) {
            return null;
        }
        // containsKey lets a cached null return at once without querying again.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        try {
            ensureDatabase();
            SubmissionEntry entry = dao.findByKey(key);
            if (entry == null) {
                cache.put(key, null);
                return null;
            }

            cache.put(key, entry);
            return entry;
        } catch (Exception e) {
            // A failed query is reported and nothing is cached, so the next call for the same key
            // queries again.
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }

        return null;
    }

    private static void ensureDatabase() {
    }

    private boolean hasEntry(String key) {
        return loadEntryByKey(key) != null;
    }

    /**
     * Should only be called inside a thread
     *
     * Returns if the current one is saved
     */
    public boolean saveSubmission(Submission submission, boolean isSavedIntent) {
        if (submission == null) {
            return false;
        }
        if (!AppSettings.storeHistory) {
            return false;
        }

        // Goes on only if submission.isNsfw() is false or NSFW history storing is enabled.
        if (!(org.apache.commons.lang3.BooleanUtils.isFalse(submission.isNsfw())
            || AppSettings.storeNsfwHistory
        )) {
            return false;
        }

        String key = submission.getFullName();
        if (org.apache.commons.lang3.StringUtils.isBlank(key)) {
            return false;
        }

        // The stored score is the submission's comment count; a null count is saved as 0.
        int score = submission.getCommentCount() == null ? 0 : submission.getCommentCount();

        // Only the map is read here, not the database, so an entry that is only on disk, or a key
        // cached as a miss, counts as absent and the submission is queued for hiding.
        SubmissionEntry existingEntry = cache.get(key);
        if (existingEntry == null) {
            SubmissionHider.getInstance().queueForHide(submission);
        }

        // already saved, not updating score and score is the same, just return true
        if (existingEntry != null && existingEntry.getCurrentScore() == score && !isSavedIntent) {
            return true;
        }

        Date now = new Date();

        // loadEntry may return the same object held in the map, so the setters below change the
        // cached entry before it is put back.
        SubmissionEntry entry = loadEntry(submission);
        if (entry == null) {
            // A first sighting with save intent fills both pairs with one count and time, e.g.
            // (key, 12, now, 12, now); otherwise the saved pair stays null until a save-intent
            // call.
            if (isSavedIntent) {
                entry = new SubmissionEntry(
                    key,
                    score, now,
                    score, now);
            } else {
                entry = new SubmissionEntry(
                    key,
                    score, now,
                    null, null);
            }
        } else {
            if (isSavedIntent) {
                entry.setSavedScore(score);
                entry.setSavedScoreTime(now);

                entry.setCurrentScore(score);
                entry.setCurrentScoreTime(now);
            } else {
                entry.setCurrentScore(score);
                entry.setCurrentScoreTime(now);
            }
        }

        // put into cache
        cache.put(key, entry);

        // then put to db on async
        new SaveTask(submission, entry).executeOnExecutor(JoeyRoomDatabase.ioExecutor);
        // Returns true once the map holds the entry and its database write is queued; the write's
        // outcome is not reported back.
        return true;
    }

    /**
     * The table is cleared first and a new map swapped in after; a failing deleteAll is ignored,
     * so the map is emptied even if rows remain on disk.
     */
    public void clear() {
        // remove from db
        try {
            ensureDatabase();
            dao.deleteAll();
        } catch (Exception e) {
            // ignored
        }

        // reset cache
        cache = new HashMap<>();
    }

    /**
     * Reads only the in-memory map and never queries; a key cached as a miss and a key never
     * loaded both give null.
     */
    public SubmissionEntry getCachedEntry(String key) {
        if (org.apache.commons.lang3.StringUtils.isBlank(key)) {
            return null;
        }

        return cache.get(key);
    }

    public SubmissionEntry getEntryFor(Submission submission) {
        if (submission == null) {
            return null;
        }
        return getCachedEntry(submission.getFullName());
    }

    /**
     * Unlike getEntryFor, this may query the database, and it caches what it finds.
     */
    public SubmissionEntry loadEntry(Submission submission) {
        if (submission == null) {
            return null;
        }
        return loadEntryByKey(submission.getFullName());
    }

    /**
     * May query the database through loadEntryByKey; true only when an entry exists for the
     * submission's full name.
     */
    public boolean hasEntryFor(Submission submission) {
        if (submission == null) {
            return false;
        }
        return hasEntry(submission.getFullName());
    }

    /**
     * Writes one entry on the executor passed to executeOnExecutor; it holds the entry object
     * itself, so it writes whatever state that object has when doInBackground runs.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        Submission submission;
        SubmissionEntry entry;

        public SaveTask(Submission submission, SubmissionEntry entry) {
            this.submission = submission;
            this.entry = entry;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                dao.insert(entry);
            } catch (SQLiteFullException f) {
                SqlFullWarner.getInstance().warnOnce();
                FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(f));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SubmissionCache.prepareDatabase();
        }
    }
}
