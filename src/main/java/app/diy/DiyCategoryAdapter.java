/*
 * A category grid adapter for the DIY section. It fills its items from the DiyCategories
 * singleton, and a tap on an item opens BBCDIYActivity.
 */
package app.diy;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.comments2.BrowseCategoryAdapter;
import app.ui3.ClickListener;

import o.o.joey.Activities.BBCDIYActivity;

public class DiyCategoryAdapter extends BrowseCategoryAdapter<BrowseCategoryAdapter.CategoryViewHolder>{

    public DiyCategoryAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected ClickListener createClickListener(final String where) {
        // Captures the given where string, and each click passes it unchanged to the new activity
        // under the "where" extra.
        return new ClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(v.getContext(), BBCDIYActivity.class);
                intent.putExtra("where", where);
                v.getContext().startActivity(intent);

            }
        };
    }

    @Override
    protected void loadItems() {
        // Assigns the shared singleton list, so no per-adapter copy is made.
        this.categories = DiyCategories.getInstance().getCategories();
    }
}
