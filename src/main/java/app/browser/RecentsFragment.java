package app.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.VisibleFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.recents.RecentsAdapter;
import app.util5.AppUtils;

import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

public class RecentsFragment extends VisibleFragment {

    RecyclerView recyclerView;
    RecentsAdapter adapter;
    private boolean firstRun = true;

    private void setupAdapter(){
        adapter = new RecentsAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onShown() {
        super.onShown();
        // The tooltip request is repeated on every onShown() call.
        TutorialMaster.showTooltip(0L, recyclerView, 0.5f, "RECENTS", AppUtils.getString2(R.string.tutorial_recents),
                it.sephiroth.android.library.tooltip.Tooltip.Gravity.CENTER, 300, null, false, null);
        // A new adapter each time onShown() runs, so the list is rebuilt. It stays empty until then,
        // since onCreateView sets only the layout manager.
        setupAdapter();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recents_fragment, container, false);
        recyclerView = (RecyclerView)v.findViewById(R.id.recents_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(v.getContext()));
        return v;
    }

}
