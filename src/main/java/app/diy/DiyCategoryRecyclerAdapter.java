/*
 * Recycler adapter that lists the DiyCategories singleton's categories. Tapping an entry opens
 * BBCDIYActivity with that entry's location string. loadItems refills the categories from the
 * singleton, and createClickListener builds one listener for each entry.
 */
package app.diy;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import o.o.joey.Activities.BBCDIYActivity;

import app.comments2.BrowseCategoryAdapter;
import app.ui3.ClickListener;

public class DiyCategoryRecyclerAdapter extends BrowseCategoryAdapter<BrowseCategoryAdapter.CategoryViewHolder> {

    public DiyCategoryRecyclerAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void loadItems() {
        this.categories = DiyCategories.getInstance().getCategories();
    }

    @Override
    protected ClickListener createClickListener(final String where) {
        return new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The listener captures where and sends it under the "where" extra, so each row
                // launches the activity for its own entry.
                final Intent intent = new Intent(v.getContext(), BBCDIYActivity.class);
                intent.putExtra("where", where);
                v.getContext().startActivity(intent);
            }
        };
    }

}
