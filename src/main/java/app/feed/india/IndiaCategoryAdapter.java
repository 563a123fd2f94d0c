/*
 * Fills the category grid from the shared BrowseCategories list. On a tap it opens
 * BBCIndiaActivity with that listener's where value as the "where" extra.
 */
package app.feed.india;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.Activities.BBCIndiaActivity;

import app.comments2.BrowseCategoryAdapter;
import app.ui3.ClickListener;

class IndiaCategoryAdapter extends BrowseCategoryAdapter<BrowseCategoryAdapter.CategoryViewHolder> {

    public IndiaCategoryAdapter(final RecyclerView recyclerView) {
        super(recyclerView);
    }


    @Override
    protected ClickListener createClickListener(final String where) {
        return new ClickListener() {
            @Override
            public void onClicked(final View view) {
                final Intent intent = new Intent(view.getContext(), BBCIndiaActivity.class);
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
