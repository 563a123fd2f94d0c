/*
 * Provides a category adapter whose items come from the list held by ScienceCategories; clicking
 * an item opens BBCaskscienceActivity for that category.
 */
package app.synovel;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.comments2.BrowseCategoryAdapter;
import app.ui3.ClickListener;

import o.o.joey.Activities.BBCaskscienceActivity;

public class ScienceCategoryAdapter extends BrowseCategoryAdapter<BrowseCategoryAdapter.CategoryViewHolder> {
    public ScienceCategoryAdapter(RecyclerView r) {
        super(r);
    }

    @Override
    protected void loadItems() {
        this.categories = ScienceCategories.getInstance().getCategories();
    }

    @Override
    protected ClickListener createClickListener(final String where) {
        // Each listener keeps its own where value and passes it as the "where" intent extra. The
        // activity is started from the clicked view's context, so the adapter keeps no Context.
        return new ClickListener() {
            @Override
            public void onClicked(View v) {
                Intent i = new Intent(v.getContext(), BBCaskscienceActivity.class);
                i.putExtra("where", where);
                v.getContext().startActivity(i);
            }
        };
    }
}
