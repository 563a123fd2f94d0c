/*
 * Category list adapter whose rows open BBCActivity for the tapped category, passing the category
 * name as the "where" extra; its data comes from the BrowseCategories singleton.
 */
package app.feed;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.Activities.BBCActivity;

import app.search.BrowseCategories;

import app.comments2.BrowseCategoryAdapter;
import app.ui3.ClickListener;

public class CategoryBrowseAdapter extends BrowseCategoryAdapter<BrowseCategoryAdapter.CategoryViewHolder> {

  public CategoryBrowseAdapter(RecyclerView recyclerView) {
    super(recyclerView);
  }

  @Override
  protected ClickListener createClickListener(final String category) {
    // Each bound row gets its own listener that captures that row's category name, and the
    // activity is started from the clicked view's context.
    return new ClickListener() {
      @Override
      public void onClicked(View v) {
        Intent intent = new Intent(v.getContext(), BBCActivity.class);
        intent.putExtra("where", category);
        v.getContext().startActivity(intent);
      }
    };
  }

  @Override
  protected void loadItems() {
    // This is called from the BrowseCategoryAdapter constructor, before this class's constructor body
    // runs.
    categories = BrowseCategories.getInstance().getCategories();
  }
}
