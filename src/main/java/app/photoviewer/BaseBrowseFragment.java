/*
 * Base for fragments that show a vertical list of category entries. onCreateView inflates the
 * browse layout, gives its list a custom linear layout manager, asks the subclass to build the
 * adapter and then attaches it. onActivityCreated later looks up the host activity's floating
 * action menu. Each time the page is shown, showPage clears the action bar subtitle and closes
 * that menu without animation.
 */
package app.photoviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

import o.o.joey.CustomViews.LinearLayoutManagerS;
import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

import app.comments2.BrowseCategoryAdapter;

public abstract class BaseBrowseFragment extends androidx.fragment.app.VisibleFragment {
    protected FloatingActionMenu fabMenu;
    protected RecyclerView recyclerView;
    ArrayList<BrowseByCategoryData> items = new ArrayList<>();
    View rootView = null;
    protected BrowseCategoryAdapter adapter;
    private LinearLayoutManagerS layoutManager;

    @Override
    public void showPage() {
        // After the superclass step, this clears the action bar title and calls close(false) on the
        // menu. The menu is null until onActivityCreated has run.
        super.showPage();
        disableActionBarTitle();

        if (fabMenu != null) {
            fabMenu.close(false);
        }
    }

    /**
     * Does nothing when the host is not an AppCompatActivity or when getSupportActionBar returns null.
     */
    private void disableActionBarTitle() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && fragmentActivity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
            if(appCompatActivity.getSupportActionBar() == null) {
                return;
            }
            appCompatActivity.getSupportActionBar().setSubtitle(null);
        }
    }

    /**
     * Called from onCreateView before the list's adapter is set, so an implementation must assign
     * the adapter field there. Whatever that field holds at that moment is what the list shows.
     */
    protected abstract void setupAdapter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.fab_menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browse_by_category, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // setHasFixedSize tells the RecyclerView that changes to its items do not change its own
        // size, so it can skip relaying out itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManagerS(getContext());
        recyclerView.setLayoutManager(layoutManager);
        setupAdapter();
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
