/*
 * Shows the subreddits of one galnonia, named by an intent extra, through a MultiSubredditList and
 * a MultiSubAdapter. The floating button opens an input dialog whose text is passed to
 * MultiSubBinder.updateSubscription to add a subreddit. The delete menu item asks for confirmation
 * and then runs DeleteMultiTask. This activity is the list's load listener, so its start and
 * finish callbacks toggle the refresh spinner. onDestroy unregisters the list's events.
 */
package o.o.joey.Activities;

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

import api.ApiError;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.RetryableAsyncTask;
import app.core.ThreadUtils;
import app.comments2.ContentListing;
import app.multi.MultiSubredditList;
import app.multi.MultiSubAdapter;
import app.multi.MultiSubBinder;
import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;

import com.github.clans.fab.FloatingActionButton;

import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import styling.ViewStyler;

import app.ui3.ClickListener;

/**
 * Screen for editing one galnonia's subreddits and deleting it. Load callbacks drive the
 * refresh spinner.
 */
public class EditMultiActivity extends SlidingBaseActivity implements ContentListing.LoadingListener {

    RecyclerView recyclerView;
    MultiSubAdapter adapter;
    /**
     * Comes from EXTRA_GALNONIA, or is empty when that key is absent. It stays null when there are
     * no extras at all, because readIntentExtras then only finishes.
     */
    String galnoniaName;
    private MultiSubredditList galnoniaManager;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton fab;

    private void addSubToMulti(EditText editText) {
        // The text is taken exactly as typed; nothing here trims it or checks it.
        String subDisplayName = editText.getText().toString();
        // Passes the galnonia name and the raw text. Both flags are true in the only call here.
        MultiSubBinder.updateSubscription(true, galnoniaName, subDisplayName, true);
    }

    private void startDelete() {
        // showProgress is true, so onPreExecute builds and shows a progress dialog.
        new DeleteMultiTask(getMultiName(), true).start();
    }

    private void showDeleteDialog() {
        // If building or showing the dialog throws, the error is swallowed and no delete starts.
        try {
            MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(this);
            dialogBuilder.content(DialogUtils2.formatString(R.string.delete_multi_confirm, getMultiName()))
                    .positiveText(R.string.delete)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startDelete();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    });

            DialogUtils.showDialog(dialogBuilder.build());
        } catch (Exception e) {
        }
    }

    private void setupFab() {
        // The bottom slide animations set here are the ones fab.hide and fab.show play in the
        // scroll listener below.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setShowAnimation(AnimationUtils.loadAnimation(fab.getContext(), R.anim.show_from_bottom));
        fab.setHideAnimation(AnimationUtils.loadAnimation(fab.getContext(), R.anim.hide_to_bottom));
        ViewStyler.styleFab(fab);
        fab.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                showAddSubDialog();
            }
        });
    }

    /**
     * galnoniaName must already be read, since it feeds the toolbar and the manager. The
     * manager is created before the adapter that takes it, and loading starts last, once the
     * adapter is attached.
     */
    private void setupViews() {
        setupToolbar(galnoniaName, R.id.toolbar, true, true);
        setupFab();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // galnoniaManager is assigned further down. This works because onRefresh cannot fire
        // before setupViews returns.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                galnoniaManager.reload(true);
            }
        });
        DialogUtils2.styleSwipeRefresh(refreshLayout);
        galnoniaManager = new MultiSubredditList(AccountManager2.getInstance().getUsername(), galnoniaName);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A positive dy (scrolling down) hides the button and a negative dy shows it. A dy
                // of zero leaves it unchanged.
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
        // Takes the manager assigned a few lines up, so that assignment must stay before this
        // line.
        adapter = new MultiSubAdapter(this, recyclerView, galnoniaManager);
        recyclerView.setAdapter(adapter);
        loadGalnonia();
    }

    private void showAddSubDialog() {
        // The input callback is empty; the text is read from the dialog's EditText when Go or an
        // IME action fires. The false argument tells the dialog not to allow empty input.
        final MaterialDialog inputDialog = DialogUtils2.builder(this)
                .alwaysCallInputCallback()
                .input(DialogUtils2.getString(R.string.add_sub_to_multi_edit_hint), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .positiveText(R.string.go)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        addSubToMulti(dialog.getInputEditText());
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
        // Non-null because the builder was given an input field.
        final EditText input = inputDialog.getInputEditText();
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts IME_ACTION_GO, IME_ACTION_DONE or an Enter key event. Returning false for anything else
                // leaves default handling in place.
                if (EditorInfo.IME_ACTION_GO == actionId || EditorInfo.IME_ACTION_DONE == actionId || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    addSubToMulti(input);
                    // This path does not go through the positive button, so the dialog is
                    // dismissed here explicitly.
                    DialogUtils.dismissDialog(inputDialog);
                    handled = true;
                }
                return handled;
            }
        });
        DialogUtils.showDialog(inputDialog);
    }

    private String getMultiName() {
        return galnoniaName;
    }

    private void loadGalnonia() {
        // The listener is registered before reload so the start callback of this very load reaches
        // the spinner.
        galnoniaManager.addLoadListener(this);
        galnoniaManager.reload(true);
    }

    @Override
    public void onLoadStarted() {
        // Posts straight to refreshLayout, so it must be set before loading starts; setupViews
        // assigns it before loadGalnonia.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras runs before setupViews because galnoniaName feeds the toolbar and the
        // manager.
        super.onCreate(savedInstanceState);
        {
            setContentLayout(R.layout.edit_multi_activity);
            {
                readIntentExtras();
            }
            {
                setupViews();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_multi_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (galnoniaManager != null) {
            // The null check covers a destroy that happens before setupViews created the manager.
            galnoniaManager.unregisterEvents();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.delete) {
            showDeleteDialog();
            // Delete is consumed here; other items go to super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            try {
                // A failing finish is ignored. onCreate still calls setupViews with galnoniaName
                // null.
                finish();
            } catch (Exception e) {
            }
            return;
        }
        galnoniaName = extras.getString("EXTRA_GALNONIA", "");
    }

    /**
     * Deletes the galnonia in the background. On success it refreshes subreddits and closes the
     * activity; on failure it shows a toast.
     */
    public class DeleteMultiTask extends RetryableAsyncTask<Void, Void> {
        String multiName;
        boolean showProgress;
        /**
         * Built only in onPreExecute when showProgress is set, and null otherwise. dismissDialog
         * is called with it in both outcomes.
         */
        MaterialDialog progressDialog;

        public DeleteMultiTask(String multiName, boolean showProgress) {
            this.multiName = multiName;
            this.showProgress = showProgress;
        }

        @Override
        protected void onError(ApiError error, ErrorClassifier.ErrorType errorType) {
            // The progress dialog is closed before the failure toast appears.
            DialogUtils.dismissDialog(progressDialog);
            // The failure text names the galnonia, with the error type's no-retry message on a
            // second line.
            String message = DialogUtils2.formatString(R.string.delete_multi_fail, multiName) + "\n" + errorType.getNoRetryMessage();
            DialogUtils.showToast(message, 3);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Uses the task's inherited redditClient to delete the galnonia by name.
                net.dean.jraw.managers.GalnoNiaManager _galnoNia = new net.dean.jraw.managers.GalnoNiaManager(redditClient);
                _galnoNia.delete(multiName);
            } catch (Exception e) {
                // The exception is not rethrown but recorded in errorType. onPostExecute checks it
                // to choose the failure or success path.
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (errorType != null) {
                // No ApiError is available here, so null is passed; onError uses only errorType.
                onError(null, errorType);
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the ThreadUtils executor rather than the UI thread, after a
                        // successful delete.
                        FeatureFlags.getInstance().reload(false, true, true);
                    }
                };
                ThreadUtils.getInstance().execute(r);
                DialogUtils.dismissDialog(progressDialog);
                try {
                    // Closes the outer activity; any error from finish is ignored.
                    EditMultiActivity.this.finish();
                } catch (Exception e) {

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                try {
                    // The dialog is built on the activity MyApplication reports as current, not
                    // necessarily this one. A failure skips the dialog but the delete still runs.
                    MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(MyApplication.getCurrentActivity())
                            .progress(true, 0)
                            .content(R.string.delete_multi_progress_dialog_content)
                            .cancelable(false);
                    progressDialog = dialogBuilder.build();
                    DialogUtils.showDialog(progressDialog);
                } catch (Exception e) {
                }
            }
        }
    }
}
