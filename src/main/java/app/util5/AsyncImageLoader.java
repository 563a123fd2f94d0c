/*
 * Loads a drawable resource into an ImageView off the main thread and cancels any earlier load of
 * a different resource on the same view. loadImage puts a transparent AsyncDrawable into the view
 * that weakly holds its LoadImageTask, so the view itself records which task is current, and
 * getAttachedTask reads that task back. The task takes the view's context in onPreExecute and
 * loads the drawable in doInBackground. In onPostExecute it sets the result only if the view still
 * carries that same task's placeholder, so a superseded load does not overwrite a newer one.
 */
package app.util5;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

public class AsyncImageLoader {

    /**
     * Returns false when the view already has a task for the same resId, so that load carries on
     * and no second one starts. Otherwise it cancels any task for a different resource and returns
     * true.
     */
    public static boolean cancelPrevious(final int resId,
                                         final ImageView imageView) {
        final LoadImageTask task = getAttachedTask(imageView);

        if (task != null) {
            final int imageResId = task.getResId();

            if (imageResId == resId) {
                return false;
            } else {
                // cancel the request
                UiHelper.cancelTask(task);
            }
        }
        return true;
    }

    /**
     * Returns null for a null view, a view with no drawable, an ordinary drawable, or a task that
     * the weak reference no longer holds.
     */
    private static LoadImageTask getAttachedTask(final ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                return null;
            }
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    public static void loadImage(int resId, ImageView imageView) {
        if ( cancelPrevious(resId, imageView) ) {
            final LoadImageTask task = new LoadImageTask(resId, imageView);
            // The placeholder is set before the task runs, so a later call for this view finds
            // this task attached.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
            imageView.setImageDrawable(asyncDrawable);
            UiHelper.executeOnThreadPool(task);
        };
    }


    private static class LoadImageTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<ImageView> imageViewRef;
        private Drawable result = null;
        private int resId;
        Context context = null;

        public LoadImageTask(int resId, ImageView imageView) {
            this.resId = resId;
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The context is null when the view was already gone at onPreExecute, and then nothing
            // is loaded.
            if ( context == null ) {
                return null;
            }

            try {
                result = ResourceUtils.getDrawable(context, resId);
            } catch (Exception e) {
                // A failed load is reported and leaves result null, so onPostExecute changes
                // nothing.
                FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
            }
            return null;
        }

        public int getResId() {
            return resId;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            if (isCancelled()) {
                return;
            }
            super.onPostExecute(dummy);

            if (this.imageViewRef != null && result != null) {
                final ImageView imageView = imageViewRef.get();
                final LoadImageTask task = getAttachedTask(imageView);
                // If another loadImage has replaced the placeholder since this task started, this
                // result is discarded.
                if (this == task && imageView != null ) {
                    imageView.setImageDrawable(result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, which loads nothing without this
            // context.
            if ( imageViewRef != null && imageViewRef.get() != null) {
                context = imageViewRef.get().getContext();
            }
        }
    }

    static class AsyncDrawable extends ColorDrawable {
        /**
         * Held weakly: once the task is collected, getTask returns null and the view counts as
         * having no pending load.
         */
        private final WeakReference<LoadImageTask> taskRef;

        public AsyncDrawable(LoadImageTask yafTask) {
            super(Color.TRANSPARENT);
            taskRef = new WeakReference<LoadImageTask>(yafTask);
        }

        public LoadImageTask getTask() {
            return taskRef.get();
        }
    }
}
