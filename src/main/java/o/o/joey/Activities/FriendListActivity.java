/*
 * Shows the signed-in user's friend list and offers a dialog that opens any user's profile by
 * name. A FriendList presenter loads the data, the FriendAdapter is built from it, and this
 * activity listens for load start and finish to drive the swipe-refresh indicator. Swipe, the
 * refresh menu item and the initial setup all start a load through the presenter. onDestroy
 * detaches the listener and unregisters the adapter.
 */
package o.o.joey.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.accounts.AccountManager2;
import app.theme.ThemeTinter;
import app.util5.AppUtils;
import app.util5.UiHelper;
import app.ui3.ClickListener;
import app.comments2.ContentListing;

import com.github.clans.fab.FloatingActionButton;

import friends.FriendAdapter;
import friends.FriendList;

import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class FriendListActivity extends SlidingBaseActivity implements ContentListing.LoadingListener {
    FriendAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Created in setupRecyclerView before the adapter, which gets it as a constructor argument,
     * and before the first load.
     */
    FriendList friendPresenter;
    FloatingActionButton fab;
    private SwipeRefreshLayout swipeRefreshLayout;
    String currentUser;

    private void setupFab() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setShowAnimation(AnimationUtils.loadAnimation(fab.getContext(), R.anim.show_from_bottom));
        fab.setHideAnimation(AnimationUtils.loadAnimation(fab.getContext(), R.anim.hide_to_bottom));
        ThemeTinter.tintFab(fab);
        fab.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showAddFriendDialog();
            }
        });
    }


    private void setupRecyclerView() {
        setupFab();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // friendPresenter is still null when this listener is set, which causes no trouble because
        // it is read only when a swipe happens.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                friendPresenter.load(true);
            }
        });
        AppUtils.applyRefreshColors(swipeRefreshLayout);
        friendPresenter = new FriendList();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) hides the add button, scrolling up shows it, and dy == 0
                // leaves it as is.
                if (dy > 0) {
                    if (fab != null) {
                        fab.hide(true);
                    }
                } else if (dy < 0) {
                    if (fab != null) {
                        fab.show(true);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        adapter = new FriendAdapter(this, recyclerView, friendPresenter);
        recyclerView.setAdapter(adapter);
        loadFriends();
    }

    /**
     * The dialog opens a user profile for the typed name rather than adding anything: the Go
     * button and the keyboard action both end in openUserProfile.
     */
    private void showAddFriendDialog() {
        final MaterialDialog dialog = AppUtils.createStyledDialogBuilder(this)
                .alwaysCallInputCallback()
                .input(AppUtils.getString2(R.string.add_friend_edit_hint), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog inputDialog, CharSequence input) {
                    }
                })
                .positiveText(R.string.go)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        openUserProfile(dialog.getInputEditText());
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        final EditText input = dialog.getInputEditText();
        // Sets the keyboard's action key to Go so the listener below receives IME_ACTION_GO.
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        // the keyboard action or an enter key opens the profile right away
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Go action or an Enter key event opens the profile, closes the dialog
                // and returns true to consume the event; anything else falls through.
                if (EditorInfo.IME_ACTION_GO == actionId ||
                        ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    openUserProfile(input);
                    UiHelper.dismissDialog(dialog);
                    return true;
                }
                return false;

            }
        });
        UiHelper.showFullscreenDialog(dialog);
    }

    /**
     * The raw input text is passed unchanged as the username extra.
     */
    private void openUserProfile(EditText input) {
        Intent i = new Intent(this, UserProfileActivity.class);
        i.putExtra("username", input.getText().toString());
        startActivity(i);
    }

    /**
     * Adds this activity as a load listener and then starts a load with the same argument the
     * swipe handler uses.
     */
    private void loadFriends() {
        friendPresenter.addLoadListener(this);
        friendPresenter.load(true);
    }

    @Override
    public void onLoadStarted() {
        // Posting puts the indicator change on the view's message queue, so it runs on the main
        // thread and after any layout still pending.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.friend_list_activity);
        setupToolbar(R.string.profile_friend_list, R.id.toolbar, true, true);
        setupRecyclerView();
        currentUser = AccountManager2.getInstance().getUsername();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.friend_list_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks let teardown run even if setup did not reach these assignments.
        if (friendPresenter != null) {
            friendPresenter.removeLoadListener(this);
        }
        if (adapter != null) {
            adapter.unregister();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.refresh:
                // A refresh goes through loadFriends again, which also adds this activity as a
                // load listener once more before loading.
                loadFriends();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
