/*
 * Binds a list of category entries to RecyclerView rows, each showing a label and a tinted icon
 * that is loaded off the main thread. The constructor fills the list through the subclass's
 * loadItems and attaches a scroll listener. That listener's flag, together with the canLoadNow
 * rate limit, decides when a bound row may start its ThumbnailTask. Each bind tags the ImageView
 * with its item, and both the delayed retry runnable and the task's completion compare that tag by
 * identity, so a recycled view does not show an icon meant for an earlier item.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

import app.ui3.ClickListener;

import theme.ThemeColorUtils;
import theme.ThemeCache;

import app.util5.ResourceUtils;
import app.util5.FontCache;

public abstract class BrowseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  /**
   * Minimum gap in milliseconds between two allowed icon loads; it is also the delay before a
   * refused row tries again.
   */
  static final int minIntervalMs = 100;
  protected List<BrowseByCategoryData> items;
  private boolean scrolling = false;

  long lastAllowedTime = 0;
  long lastCheckTime = 0;

  /**
   * Rate limit shared by all rows: it returns true and records the time only when more than
   * minIntervalMs has passed since the last allowed load. For example, with lastAllowedTime at
   * 1000, a call at 1080 is refused, while a call at 1101 is allowed and moves lastAllowedTime to
   * 1101.
   */
  protected boolean canLoadNow() {
    long now = System.currentTimeMillis();
    lastCheckTime = now;

    if (now - lastAllowedTime > minIntervalMs) {
      lastAllowedTime = now;
      return true;
    }
    return false;
  }

  /**
   * loadItems runs here, before any subclass constructor body, so a subclass must not rely on its
   * own field initialisers inside loadItems.
   */
  public BrowseAdapter(RecyclerView recyclerView) {
    loadItems();
    attachScrollListener(recyclerView);
  }

  private void attachScrollListener(RecyclerView recyclerView) {

    // disable image loading while user is scrolling
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only dragging sets the flag and only idle clears it; the settling state leaves it
        // unchanged, so a fling that follows a drag still counts as scrolling.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          scrolling = true;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          scrolling = false;
        }
      }
    });
  }

  protected boolean isScrolling() {
    return scrolling;
  }

  protected abstract void loadItems();

  protected abstract ClickListener createClickListener(final String category);

  protected void clearImage(ImageView imageView) {
    imageView.setImageDrawable(null);
    imageView.setBackground(null);
    imageView.setTag(null);
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so a loadItems that leaves items null yields no rows instead of
    // an exception.
    return items == null ? 0 : items.size();
  }

  @Override
  public void onBindViewHolder(final VH holder, final int position) {

    // Binding happens only when the holder's runtime class is CategoryViewHolder or a supertype of
    // it; any other holder is left untouched.
    if (holder != null && holder.getClass().isAssignableFrom(CategoryViewHolder.class)) {
      final CategoryViewHolder vh = (CategoryViewHolder) holder;

      // Clearing first removes any icon, background and tag left over from the item this recycled
      // view showed before.
      clearImage(vh.image);

      final BrowseByCategoryData item = items.get(position);
      final ClickListener cl = createClickListener(item.name);

      vh.image.setOnClickListener(cl);
      vh.label.setOnClickListener(cl);

      vh.label.setText(item.name);
      // The item itself becomes the tag, and later checks compare it by reference, so rebinding
      // the view to another item abandons pending work for this one.
      vh.image.setTag(item);
      // The first attempt waits 200 ms; if the tag has changed by then, the runnable simply stops.
      vh.image.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (vh.image.getTag() != null && vh.image.getTag() == item) {

            // While the list is scrolling or the rate window is still closed, the same runnable
            // re-posts itself every minIntervalMs until it can load or the view is rebound.
            if (!isScrolling() && canLoadNow()) {
              int drawableResId = item.iconRes;
              int colorResId = item.colorRes;

              ThumbnailTask task = new ThumbnailTask(vh.image, item, drawableResId, colorResId);
              // The task runs on the shared thread pool, so several rows can tint their icons in
              // parallel.
              task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } else {
              vh.image.postDelayed(this, minIntervalMs);
            }
          }
        }
      }, 200);
    }
  }

  @Override
  public VH onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    final Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    int layoutResId = R.layout.browse_by_categoy_item;

    view = inflater.inflate(layoutResId, parent, false);
    // Every view type gets a CategoryViewHolder, and the unchecked cast assumes VH can hold it.
    return (VH) new CategoryViewHolder(view);

  }

  /**
   * Loads and tints one icon in the background, then applies it only if the view still carries the
   * expected tag.
   */
  class ThumbnailTask extends AsyncTask<Void, Void, Void> {
    Drawable drawable = null;
    Drawable background = null;

    ImageView imageView;
    Context context;
    int drawableResId, colorResId;
    Object expectedTag;

    ThumbnailTask(ImageView imageView, Object expectedTag, int drawableResId, int colorResId) {
      this.imageView = imageView;
      this.expectedTag = expectedTag;
      this.drawableResId = drawableResId;
      this.colorResId = colorResId;
    }

    @Override
    protected Void doInBackground(Void... params) {
      // context was captured in onPreExecute, which runs on the main thread before this background
      // step.
      drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableResId);
      // The tint is the theme's tint colour blended with the toolbar colour for this context.
      int color = ThemeColorUtils.blendWithToolbarColor(context, ThemeCache.getThemeForContext(context).getTintColor());
      drawable = ResourceUtils.tintDrawable(drawable, color);

      return null;
    }

    @Override
    protected void onPreExecute() {
      this.context = imageView.getContext();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // The identity check on the tag discards the result when the view was rebound while the task
      // ran.
      if ((imageView.getTag() != null && imageView.getTag() == expectedTag)) {
        if (background != null) {
          imageView.setBackground(background);
        }
        imageView.setImageDrawable(drawable);
      }
    }
  }

  public class CategoryViewHolder extends RecyclerView.ViewHolder {

    public final ImageView image;
    public final TextView label;

    public CategoryViewHolder(View itemView) {
      super(itemView);

      this.image = (ImageView) itemView.findViewById(R.id.background_image);
      this.label = (TextView) itemView.findViewById(R.id.category_label);
      this.label.setTypeface(FontCache.getTypeface(3));
    }
  }
}
