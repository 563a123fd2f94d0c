/*
 * Keeps per-subreddit info in the database with an in-memory lookup in front of it. One lazily
 * created instance holds the DAO and a Guava LoadingCache whose loader reads the database by name.
 * Every write path reads the stored row, creates or edits a SubredditInfo and calls persist, which
 * inserts it and then drops the cached entry for that name. Errors are caught and reported to
 * Crashlytics after sanitizing, so callers get null or nothing rather than an exception.
 */
package app.cache2;

import android.os.AsyncTask;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import net.dean.jraw.models.Subreddit;

import o.o.joey.MyApplication;
import o.o.joey.db.JoeyRoomDatabase;

import app.accounts.SubredditCache;
import app.util5.ErrorMessageSanitizer;
import app.util5.PostUtils;

import org.apache.commons.lang3.StringUtils;

public class SubredditInfoCache {
    private static SubredditInfoCache instance = null;
    private SubredditInfoDao dao;
    private LoadingCache<String, SubredditInfo> cache;

    /**
     * Guava evicts entries to keep at most 1000 names.
     */
    private SubredditInfoCache() {
        dao = JoeyRoomDatabase.getInstance(MyApplication.getInstance()).subredditInfoDao();
        cache = CacheBuilder.newBuilder()
                .maximumSize(1000)
                .build(new CacheLoader<String, SubredditInfo>() {
                    @Override
                    public SubredditInfo load(final String s) throws Exception {
                        return loadFromDb(s);
                    }
                });
    }

    /**
     * Created on the first call and reused after that.
     */
    public static SubredditInfoCache getInstance() {
        if (instance == null) {
            instance = new SubredditInfoCache();
        }
        return instance;
    }

    private void invalidateCache(String name) {
        // Blank names are never passed to cache.invalidate.
        if (StringUtils.isBlank(name)) {
            return;
        }

        cache.invalidate(name);
    }

    private static void logError(Exception e) {
    }

    private void persist(SubredditInfo info) {
        if (info == null) {
            return;
        }
        try {
            dao.insert(info);
            // Invalidation follows the insert, so the next get reloads the row just written. If
            // insert throws, the cached value stays.
            invalidateCache(info.getName());
        }  catch (Exception e) {
            logError(e);
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }

    public SubredditInfo getCachedInfo(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        try {
            // A Guava loader may not return null, so a name with no stored row makes get throw.
            // That exception is ignored and loadFromDb is asked directly, which returns null. An
            // unknown name therefore costs two reads and is never cached.
            return cache.get(name);
        } catch (Exception e) {
        }

        return loadFromDb(name);
    }

    /**
     * Goes straight to the DAO, skipping the in-memory cache. A blank name or any read error gives
     * null.
     */
    public SubredditInfo loadFromDb(String name) {
        try {
            if (StringUtils.isBlank(name)) {
                return null;
            }

            return dao.getByName(name);
        } catch (Exception e) {
            logError(e);
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
            return null;
        }
    }

    public void updateNsfw(String name, Boolean nsfw) {
        try {
            if (StringUtils.isBlank(name)) {
                return;
            }

            // With no stored row, a new entry holds only the name and flag. Otherwise the other
            // stored fields are kept and only the name and flag are set.
            final SubredditInfo old = loadFromDb(name);
            SubredditInfo info;
            if (old == null) {
                info = new SubredditInfo(name, null, nsfw, null, null, null, null);
            } else {
                info = old;
                info.setName(name);
                info.setNsfw(nsfw);
            }
            persist(info);
        } catch (Exception e) {
            logError(e);
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }

    public void updateSortingAndTimePeriod(String name, net.dean.jraw.paginators.Sorting sorting, net.dean.jraw.paginators.TimePeriod timePeriod) {
        try {
            if (StringUtils.isBlank(name)) {
                return;
            }

            final SubredditInfo old = loadFromDb(name);
            SubredditInfo info;
            if (old == null) {
                // An existing entry keeps its stored name here.
                info = new SubredditInfo(name, null, null, sorting, timePeriod, null, null);
            } else {
                info = old;
                info.setSorting(sorting);
                info.setTimePeriod(timePeriod);
            }
            persist(info);
        } catch (Exception e) {
            logError(e);
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }

    public void saveSubreddits(final List<Subreddit> subreddits) {
        if (subreddits == null) {
            return;
        }

        AsyncTask<Object, Object, Object> f = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                // saveSubreddit catches its own errors, so one failing subreddit does not stop the
                // rest.
                for (Subreddit subreddit : subreddits) {
                    saveSubreddit(subreddit);
                }
                return null;
            }
        };
        // Runs on the database's IO executor, off the calling thread.
        f.executeOnExecutor(JoeyRoomDatabase.ioExecutor);

    }

    public void saveSubreddit(Subreddit subreddit) {
        try {
            SubredditCache.getInstance().cacheSubreddit(subreddit);
            if (subreddit == null) {
                return;
            }
            {
                final SubredditInfo old = loadFromDb(subreddit.getDisplayName());
                SubredditInfo info;
                final String keyColor = subreddit.getKeyColor();
                // A null icon URL is stored as an empty string.
                String iconUrl = PostUtils.getIconUrl(subreddit);
                if (iconUrl == null) {
                    iconUrl = "";
                }
                if (old == null) {
                    // A new entry has no sorting or time period. An existing one keeps those two,
                    // while its name, id, NSFW flag, key color and icon URL are overwritten.
                    info = new SubredditInfo(subreddit.getDisplayName(), PostUtils.getSubredditId(subreddit), subreddit.isNsfw(), null, null, keyColor, iconUrl);
                } else {
                    info = old;
                    info.setName(subreddit.getDisplayName());
                    info.setSubredditId(PostUtils.getSubredditId(subreddit));
                    info.setNsfw(subreddit.isNsfw());
                    info.setKeyColor(keyColor);
                    info.setIconUrl(iconUrl);
                }
                persist(info);
            }
        } catch (Exception e) {
            logError(e);
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }
}
