/*
 * Feeds the shared BelreLin category list into the inherited browse-category adapter and turns
 * each row tap into a launch of BBCBelreLinActivity.
 */
package belrelin;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.Activities.BBCBelreLinActivity;

import app.comments2.BrowseCategoryAdapter;
import app.comments2.BrowseCategoryAdapter.CategoryViewHolder;

import app.ui3.ClickListener;

public class CategoryAdapter extends BrowseCategoryAdapter<CategoryViewHolder> {

    public CategoryAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Each row opens BBCBelreLinActivity, passing that row's category key as the "where" extra.
     */
    @Override
    protected ClickListener createClickListener(final String where) {
        return new ClickListener() {
            @Override
            public void onClicked(View view) {
                // The activity is started from the tapped view's context, so the listener holds no
                // activity reference. The value of where is captured per row when the listener is
                // created.
                Intent intent = new Intent(view.getContext(), BBCBelreLinActivity.class);
                intent.putExtra("where", where);
                view.getContext().startActivity(intent);
            }
        };
    }

    @Override
    protected void loadItems() {
        categories = BrowseCategories.getInstance().getCategories();
    }

}
