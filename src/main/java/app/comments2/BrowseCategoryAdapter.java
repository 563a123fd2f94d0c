/*
 * Abstract RecyclerView adapter that shows browse categories, each row a label plus a tinted icon.
 * Subclasses supply the category list through loadItems, which the constructor calls, and the tap
 * action through createClickListener. Binding clears the image, tags the view with its category
 * and schedules a delayed check. That check starts a background ThumbnailLoadTask only while the
 * list is not being dragged and the shared throttle allows it; otherwise it retries every
 * PRELOAD_DELAY_MS. The view's tag is the shared marker: the delayed check and the task's
 * completion both act only while the tag is still the same category object.
 */
package app.comments2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.ui3.ClickListener;
import app.util5.FontCache;
import app.util5.ResourceUtils;
import theme.ThemeCache;
import theme.ThemeColorUtils;

import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

public abstract class BrowseCategoryAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Minimum gap in milliseconds between two thumbnail loads, and also the retry interval for a
     * deferred load.
     */
    static final int PRELOAD_DELAY_MS =  100;
    /**
     * Null until a subclass assigns it in loadItems; getItemCount treats null as an empty list.
     */
    protected List<BrowseByCategoryData> categories;

    public BrowseCategoryAdapter (RecyclerView recyclerView) {
        // loadItems runs inside this constructor, so a subclass override executes before the
        // subclass's own field initializers and constructor body.
        loadItems();
        attachScrollListener(recyclerView);
    }

    /**
     * Written by the scroll listener and read by pending load checks; both run on the main thread.
     */
    private boolean scrolling = false;
    /**
     * Time of the last load that throttleLoad allowed; its start value of 0 lets the first call
     * through.
     */
    long lastLoadTime = 0;
    long lastCheckTime = 0;

    private void attachScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only dragging and idle change the flag. A fling's settling phase keeps the true
                // set by dragging, so loads stay deferred until the list comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                }
            }
        });
    }

    protected abstract void loadItems();
    protected abstract ClickListener createClickListener(String url);

    // allows at most one load per PRELOAD_DELAY_MS
    protected boolean throttleLoad() {
          long t = System.currentTimeMillis();
          lastCheckTime = t;

          // Example: after a load allowed at t=1000, calls at 1050 and 1100 return false because
          // gaps of 50 and 100 are not greater than 100. A call at 1101 returns true and starts a
          // new window.
          if (t - lastLoadTime > PRELOAD_DELAY_MS) {
              lastLoadTime = t;
              return true;
          }
          return false;
    }

    protected boolean isScrolling() {
        return scrolling;
    }

    /**
     * Clears the previous row's image, background and tag. A recycled view then shows nothing
     * stale, and any pending check or task for the old category stops matching.
     */
    protected void resetImage(ImageView imageView) {
        imageView.setImageDrawable(null);
        imageView.setBackground(null);
        imageView.setTag(null);
    }

    /**
     * Loads and tints one icon off the main thread; the tag passed in is compared by reference
     * when the task completes.
     */
    class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {
        ImageView target;
        int resId;
        Drawable placeholder = null;
        int tintIndex;
        Context context;
        Object tag;
        Drawable processedDrawable;

        ThumbnailLoadTask(ImageView target, Object tag, int resId, int tintIndex) {
            this.target = target;
            this.tag = tag;
            this.resId = resId;
            this.tintIndex = tintIndex;
        }

        @Override
        protected void onPreExecute() {
            // The context is read here, on the main thread, before doInBackground needs it.
            this.context = this.target.getContext();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The icon is tinted with the theme's primary color blended with the toolbar color for
            // this context.
            processedDrawable = ContextCompat.getDrawable(context, resId);
            processedDrawable = ResourceUtils.tintDrawable(processedDrawable,
               ThemeColorUtils.blendWithToolbarColor(context, ThemeCache.getThemeForContext(context).getPrimaryColor()));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // only apply if the view still shows the same category
            if (target.getTag() != null && target.getTag() == tag) {

                if (placeholder != null) {
                    target.setBackground(placeholder);
                }
                target.setImageDrawable(processedDrawable);
            }
        }
    }

    /**
     * Views of one category row; the label's typeface comes from FontCache.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public final ImageView backgroundImage;
        public final TextView categoryLabel;

        public CategoryViewHolder(View view) {
            super(view);
            this.backgroundImage = (ImageView) view.findViewById(R.id.background_image);
            this.categoryLabel = (TextView) view.findViewById(R.id.category_label);
            this.categoryLabel.setTypeface(FontCache.getTypeface(3));
        }
    }

    @Override
    public int getItemCount() {
        if (categories==null) {
            return 0;
        }
        return categories.size();
    }

    @Override
    public void onBindViewHolder(VH holder1, int position) {
        if (holder1 !=null && holder1.getClass().isAssignableFrom(CategoryViewHolder.class)) {

            final CategoryViewHolder holder = (CategoryViewHolder) holder1;
            // Reset first, because the holder may be recycled from another position.
            resetImage(holder.backgroundImage);
            final BrowseByCategoryData category = categories.get(position);

            // The category name is what the subclass receives as the tap target.
            ClickListener clickListener = createClickListener(category.name);
            holder.backgroundImage.setOnClickListener(clickListener);
            holder.categoryLabel.setOnClickListener(clickListener);

            holder.categoryLabel.setText(category.name);
            // The category object becomes the tag that the delayed check and ThumbnailLoadTask
            // compare by identity.
            holder.backgroundImage.setTag(category);

            // The first check runs 200 ms after binding. A row that is passed over quickly gets
            // rebound, changes its tag and never starts a load.
            holder.backgroundImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops silently if the view was reset or rebound to another category in the
                    // meantime.
                    if (holder.backgroundImage.getTag() != null && (holder.backgroundImage.getTag() == category)) {
                        if (!isScrolling() && throttleLoad()) {
                            new ThumbnailLoadTask(holder.backgroundImage, category,
                                category.iconRes, category.colorRes)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        } else {
                            // Deferred: the same runnable reposts itself every PRELOAD_DELAY_MS
                            // until the list stops being dragged and the throttle frees a slot.
                            holder.backgroundImage.postDelayed(this, PRELOAD_DELAY_MS);
                        }
                    }
                }
            }, 200);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_by_categoy_item, parent, false);
        // Every row uses the same layout and holder type. The unchecked cast means VH must be
        // CategoryViewHolder, as it is in DefaultBrowseCategoryAdapter.
        return (VH) new CategoryViewHolder(view);
    }

}
