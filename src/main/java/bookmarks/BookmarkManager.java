package bookmarks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import dao.ReadingListDao;
import o.o.joey.MyApplication;
import o.o.joey.db.JoeyRoomDatabase;

/**
 * The reading list: the posts the user bookmarked, kept in memory and stored in the database.
 * The stored list is read once in the background; until then the list is empty. Changes are
 * written in the background.
 */
public class BookmarkManager {
    private static BookmarkManager instance;

    private final Set<String> ids = Collections.synchronizedSet(new LinkedHashSet<String>());

    private BookmarkManager() {
        JoeyRoomDatabase.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ids.addAll(getDao().getNames());
            }
        });
    }

    public static synchronized BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManager();
        }
        return instance;
    }

    private static ReadingListDao getDao() {
        return JoeyRoomDatabase.getInstance(MyApplication.getInstance()).readingListDao();
    }

    public boolean isBookmarked(String id) {
        return id != null && ids.contains(id);
    }

    public void addBookmark(final String id) {
        if (id == null || !ids.add(id)) {
            return;
        }
        final long now = System.currentTimeMillis();
        JoeyRoomDatabase.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getDao().insert(id, now);
            }
        });
    }

    public void removeBookmark(final String id) {
        if (id == null || !ids.remove(id)) {
            return;
        }
        JoeyRoomDatabase.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getDao().delete(id);
            }
        });
    }

    /**
     * The bookmarked ids, oldest first.
     */
    public List<String> getIds() {
        synchronized (ids) {
            return new ArrayList<>(ids);
        }
    }
}
