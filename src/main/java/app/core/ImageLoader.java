package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * The view's current drawable is a placeholder that points to its pending task. Only that task may
 * set its result, whatever order loads finish in.
 */
public class ImageLoader {
    /**
     * Returns false when the view already has a pending task for the same id, so no duplicate load
     * starts. A task for a different id is cancelled.
     */
    public static boolean cancelOutdated(final int drawableId, final ImageView imageView) {
        LoadTask loadTask = findTask(imageView);
        if (loadTask != null) {
            if (loadTask.getDrawableId() != drawableId) {
                DialogUtils.cancelTask(loadTask);
            } else {
                // same drawable was already set to be loaded
                return false;
            }
        }
        return true;
    }

    static LoadTask getTask(final ImageView imageView) {
        return findTask(imageView);
    }

    /**
     * @param imageView The imageView whose associated {@link LoadTask}
     *                  needs to be retrieved.
     * @return If there is a load task associated with the specified imageView,
     * it will be returned. If not, null will be returned.
     */
    private static LoadTask findTask(final ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                return null;
            }
            if (drawable instanceof LoadingDrawable) {
                final LoadingDrawable downloadedDrawable = (LoadingDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }

    public static void load(final int drawableId, final ImageView
            imageView) {
        if (ImageLoader.cancelOutdated(drawableId, imageView)) {
            final LoadTask task = new LoadTask(drawableId, imageView);
            final LoadingDrawable ld = new LoadingDrawable(task);
            // The placeholder goes in before execution, so an older task's onPostExecute no longer
            // finds itself on the view and drops its result.
            imageView.setImageDrawable(ld);
            DialogUtils.execute(task);
        }
    }

    /**
     * Task that loads a drawable asynchronously and sets it on the image view.
     */
    private static class LoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference, so a pending load does not keep the view or its activity alive.
         */
        private final WeakReference<ImageView> viewRef;
        private int drawableId;
        private Drawable result = null;
        Context context = null;

        public LoadTask(final int drawableId, final ImageView imageView) {
            this.drawableId = drawableId;
            viewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Void doInBackground(final Void... arg) {
            // The context is captured in onPreExecute on the UI thread. If the view was already
            // gone then, nothing is loaded.
            if (context == null) {
                return null;
            }
            try {
                result = app.util5.ResourceUtils.getDrawable(context, drawableId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(CrashUtils.wrap(e));
            }
            return null;
        }

        public int getDrawableId() {
            return drawableId;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void param) {
            if (isCancelled()) {
                return;
            }

            super.onPostExecute(param);
            if (viewRef == null) {
                return;
            }
            if (result == null) {
                return;
            }
            ImageView imageView = viewRef.get();
            if (imageView == null) {
                return;
            }
            LoadTask bitmapDownloaderTask = ImageLoader.getTask(imageView);
            // A recycled view may now show a newer task's placeholder. Only write when this task
            // is still the one attached.
            if (this == bitmapDownloaderTask) {
                imageView.setImageDrawable(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            context = viewRef.get().getContext();
        }
    }

    /**
     * A placeholder Drawable that will be attached to the imageView while the
     * load is in progress.
     * <p>
     * Contains a reference to the actual load task, so that a
     * load task can be stopped if a new binding is required, and
     * makes sure that only the last started load task can bind
     * its result, independently of the load finish order.
     */
    static class LoadingDrawable extends ColorDrawable {
        /**
         * A weak reference, so the view's drawable does not keep the task alive. Once the task is
         * collected, getTask returns null and the view counts as free.
         */
        private final WeakReference<LoadTask> taskRef;

        public LoadingDrawable(final LoadTask task) {
            super(Color.TRANSPARENT);
            taskRef = new WeakReference<LoadTask>(task);
        }

        public LoadTask getTask() {
            return taskRef.get();
        }
    }
}
