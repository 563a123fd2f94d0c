/*
 * Concrete category browser that reads its categories from the BrowseCategories singleton and
 * opens BBCActivity when a row is tapped.
 */
package app.comments2;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.search.BrowseCategories;
import app.ui3.ClickListener;

import o.o.joey.Activities.BBCActivity;

public class DefaultBrowseCategoryAdapter extends BrowseCategoryAdapter<BrowseCategoryAdapter.CategoryViewHolder> {

    public DefaultBrowseCategoryAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected ClickListener createClickListener(String url) {

        return new ClickListener() {
            @Override
            public void onClicked(View view)  {
                // The category name arrives as url and is passed on as the "where" extra.
                Intent intent = new Intent(view.getContext(), BBCActivity.class);
                intent.putExtra("where", url);
                view.getContext().startActivity(intent);
            }

        };
    }

    @Override
    protected void loadItems() {
        categories = BrowseCategories.getInstance().getCategories();
    }

}
