package app.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.comments2.BrowseCategoryAdapter;
import o.o.joey.CustomViews.LinearLayoutManagerS;
import o.o.joey.R;

/**
 * A list of browse categories. Subclasses pick the adapter.
 */
public abstract class BaseRecyclerFragment extends Fragment {
    protected RecyclerView recyclerView;
    protected BrowseCategoryAdapter adapter;

    /**
     * Must assign adapter. onCreateView passes it to setAdapter straight after this call.
     */
    protected abstract void createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse_by_category, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManagerS(getContext()));
        createAdapter();
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
