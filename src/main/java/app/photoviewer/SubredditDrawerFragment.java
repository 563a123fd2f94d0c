/*
 * Drawer fragment that inflates a layout and passes its root to a SubredditDrawerPresenter for the
 * subreddit named in the arguments. The name is read in onCreate, before onViewCreated builds the
 * presenter, and the presenter is destroyed together with the view.
 */
package app.photoviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.VisibleFragment;

import browse.SubredditDrawerPresenter;

import o.o.joey.R;

public class SubredditDrawerFragment extends VisibleFragment {

    String subredditName;
    SubredditDrawerPresenter drawerPresenter;

    private void readSubredditArgument() {
        Bundle data = getArguments();
        // getArguments must return a bundle here; newInstance always sets one, though the name
        // inside it may be null.
        subredditName = data.getString("subreddit");
    }

    public static SubredditDrawerFragment newInstance(String subredditName) {
        SubredditDrawerFragment fragment = new SubredditDrawerFragment();
        Bundle newBundle = new Bundle();
        newBundle.putString("subreddit", subredditName);
        fragment.setArguments(newBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readSubredditArgument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.right_drawer_sub_main, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that is destroyed without onViewCreated having built a
        // presenter.
        if (drawerPresenter != null) {
            drawerPresenter.destroy();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the root of right_drawer_sub_main to be a ViewGroup.
        drawerPresenter = new SubredditDrawerPresenter((ViewGroup)view, subredditName);
    }
}
