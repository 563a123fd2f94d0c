/*
 * Manages persisted document-tree permissions for the download location. runWhenAccessGranted runs
 * work at once when a default download location is set. Otherwise it opens the current
 * BaseActivity's directory picker and queues the work. runPendingRunnables later posts the queued
 * work, and clearPending drops it. releaseStalePermissions gives up every persisted grant except
 * the one for the default download location.
 */
package app.util5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import app.prefs.MediaPrefs;
import androidx.documentfile.provider.DocumentFile;
import o.o.joey.Activities.BaseActivity;
import o.o.joey.MyApplication;
import org.apache.commons.lang3.StringUtils;

public class UriPermissions {

    /**
     * Holds work waiting for a directory choice. Entries stay until runPendingRunnables or
     * clearPending removes them.
     */
    private final static Queue<Runnable> pendingRunnables = new LinkedList<>();

    public static void clearPending(){
        pendingRunnables.clear();
    }

    public static boolean canAccessDocument(final Context context,
                                            final String documentLocation) {
        // Any failure, such as an unparsable string or a null tree document, yields false.
        try {
            return DocumentFile.fromTreeUri(context,
                    Uri.parse(documentLocation)).canWrite();
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean hasPersistedPermission(String downloadLocation, Context context) {
        try {
            if(context == null){
                return false;
            }
            if(downloadLocation == null){
                return false;
            }
            // Writability is checked first, so a persisted grant the provider no longer honours
            // still gives false.
            if(!canAccessDocument(context, downloadLocation)){
                return false;
            }
            List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
            if(permissions == null){
                return false;
            }
            for(UriPermission permission: permissions){
                if(permission == null || permission.getUri() == null){
                    continue;
                }
                // The location string must equal the grant's Uri string exactly; an equivalent Uri
                // spelled differently does not match.
                if( StringUtils.equals(downloadLocation, permission.getUri().toString()) ){
                    return true;
                }
            }
            return false;
        } catch (Throwable e){
        }
        return false;
    }

    public static void releaseStalePermissions(Context context) {
        if(context == null){
            return;
        }
        try {
            List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
            final Uri downloadUri = MediaPrefs.getInstance().getDefaultDownloadLocation();
            String downloadUriStr = null;
            if(downloadUri != null) {
                downloadUriStr = downloadUri.toString();
            }
            if(permissions == null){
                return;
            }
            for(UriPermission permission: permissions){
                // The grant for the default download location is kept. With no default set,
                // downloadUriStr is null, StringUtils.equals never matches a non-null Uri string,
                // and every grant is released.
                if(permission.getUri() != null && StringUtils.equals(downloadUriStr, permission.getUri().toString())) {
                    continue;
                }

                // The release flags mirror what the grant holds, read and/or write, as
                // releasePersistableUriPermission expects.
                int flags = 0;
                if(permission.isReadPermission()) {
                    flags = flags | Intent.FLAG_GRANT_READ_URI_PERMISSION;
                }
                if(permission.isWritePermission()) {
                    flags = flags | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                }
                context.getContentResolver().releasePersistableUriPermission(permission.getUri(), flags);
            }
        } catch (Throwable e){
        }
    }

    public static void runPendingRunnables() {
        // The loop drains the whole queue, posting each task with a 500 ms delay instead of
        // running it inline.
        while (pendingRunnables.peek() != null){
            Runnable r = pendingRunnables.poll();

            if(r != null){
                UiHelper.postDelayed(r, 500);
            }
        }
    }

    public static void runWhenAccessGranted(Runnable runnable) {
        if(runnable == null){
            return;
        }
        if (MediaPrefs.getInstance().getDefaultDownloadLocation() != null) {
            runnable.run();
        } else {
            Activity a = MyApplication.getCurrentActivity();
            if(a instanceof BaseActivity){
                ((BaseActivity) a).showDirectoryPicker();
                // Work is queued only when the current activity is a BaseActivity; otherwise it is
                // dropped without running.
                pendingRunnables.add(runnable);
            }
        }
    }
}
