/*
 * clearCache gathers every file under the internal and external cache folders, adds up their sizes
 * and sorts them by last-modified time. It then deletes the oldest files until the total fits the
 * limit. Folders are kept, even when they are left empty.
 */
package cache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.prefs.MediaPrefs;
import o.o.joey.MyApplication;

/**
 * Keeps the app's cache folders within the cache size set in the media settings (in MB),
 * deleting the oldest files first.
 */
public class CacheCleaner {
    private static CacheCleaner instance;

    private final Context context;

    private CacheCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner(MyApplication.getInstance());
        }
        return instance;
    }

    public void clearCache() {
        List<File> files = new ArrayList<>();
        collect(context.getCacheDir(), files);
        collect(context.getExternalCacheDir(), files);
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // The setting in bytes; for example, 100 gives 100 × 1024 × 1024 = 104,857,600. The long
        // literal keeps the product from overflowing int.
        long limit = MediaPrefs.getInstance().getCacheSize() * 1024L * 1024L;
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            // For example, with 120 MB in the cache and a 100 MB limit, the oldest files are
            // deleted until at most 100 MB remains.
            if (total <= limit) {
                break;
            }
            long length = file.length();
            // Only a successful delete lowers the total; a file that cannot be deleted is skipped,
            // and the next newer one is tried.
            if (file.delete()) {
                total -= length;
            }
        }
    }

    private static void collect(File dir, List<File> out) {
        // A null folder, such as a missing external cache, or an unreadable one (listFiles returns
        // null) adds nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }
}
