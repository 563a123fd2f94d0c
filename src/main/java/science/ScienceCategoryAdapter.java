package science;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.comments2.BrowseCategoryAdapter;
import app.ui3.ClickListener;

import o.o.joey.Activities.BBCScienceActivity;

class ScienceCategoryAdapter extends BrowseCategoryAdapter<BrowseCategoryAdapter.CategoryViewHolder> {

    public ScienceCategoryAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Each category tile opens BBCScienceActivity, passing this listener's where value as the
     * "where" extra.
     */
    @Override
    protected ClickListener createClickListener(String where) {
        return new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(view.getContext(), BBCScienceActivity.class);
                intent.putExtra("where", where);
                view.getContext().startActivity(intent);
            }
        };
    }

    @Override
    protected void loadItems() {
        // This is the same list instance that ScienceFragmentAdapter uses.
        categories = ScienceCategoryRepository.getInstance().getCategories();
    }
}
