/*
 * Shows the post feed of the multi named in the fragment arguments, and fills the activity's right
 * drawer with that multi's subreddits and an edit or save-copy button. onCreate reads the
 * arguments and builds the FAB helper. onCreateView builds a MultiFeedLoader and a FeedAdapter,
 * sets the sort state and starts a load. Sort and time choices come from this fragment's dialogs
 * or from DataSessionManager, and bindController copies them into the loader before each reload.
 * requestId lets the fragment skip notifications it sent itself. The multi's metadata arrives
 * through GalnoNiaManager in onGalnoNiaResult, which calls updateUi again to redraw the drawer.
 */
package app.multi;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ScrollStateSetter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.comments2.ContentListing;
import app.comments2.FeedAdapter;
import app.holder.ActivityToggleHolder;
import app.holders.ListingPosition;
import app.holder.ScrollToTopEvent;
import app.holder.SubredditEvent;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.RetryableAsyncTask;
import app.util5.ThreadHelper;
import app.photoviewer.DrawerContentFragment;
import app.photoviewer.FeedScrollHelper;
import app.browser.PanelStateHelper;
import app.photoviewer.SubredditFragment2;
import app.presenter.SubmissionContext;
import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.ui.animation.SwipeRevealAnimator;

import app.feed3.ActionEntry;
import app.feed3.SubredditInfoViewModel;
import app.feed3.HeaderViewModel;
import app.feed3.LoadingViewModel;
import api.ApiError;
import theme.ThemeCache;
import app.fab.BaseFabController;
import app.cache.PrecacheManager;
import app.prefs.ViewPrefs;
import app.ui.FragmentVisibilityTracker;
import cache.DataSessionManager;
import cache.ObjectCache;
import app.ui3.ClickListener;
import search.SearchHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.dean.jraw.models.GalnoNia;
import net.dean.jraw.models.MultiSubreddit;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.Activities.EditMultiActivity;
import o.o.joey.Activities.MultiGallaryActivity;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

/**
 * It receives three kinds of callback: load start and finish from the loader, shared sort and time
 * changes from DataSessionManager, and the multi metadata result from GalnoNiaManager.
 */
public class GalnoniaFragment extends DrawerContentFragment  implements ContentListing.LoadingListener, DataSessionManager.Listener, GalnoNiaManager.GalnoNiaCallback {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MultiFeedLoader multiController;
    private FeedAdapter adapter;

    /**
     * Holds a sort picked at position 3 or later until the time dialog picks a period. Only then
     * is it copied into sortType.
     */
    private Sorting pendingSort;
    private Sorting sortType;
    private TimePeriod timePeriod;

    private String multiFullName, profileName;

    /**
     * Replaced by a fresh value before each sort or time change this fragment makes, and passed
     * with the DataSessionManager notification. onSortChanged and onTimeChanged return early when
     * they see this same id, so the fragment does not react to its own change twice.
     */
    UUID requestId = UUID.randomUUID();
    FeedScrollHelper viewHelper = new FeedScrollHelper();
    /**
     * Created in onCreate. onCreateView, bindDrawerViews and onShown use it without a null check,
     * so they depend on onCreate having run first.
     */
    BaseFabController paginationHelper;

    private boolean hasLoadedData;
    LoadingViewModel viewModel;

    /**
     * After onCreateOptionsMenu this points at the last item that method added, if it added any.
     */
    MenuItem menuItem;

    // drawer views
    View editButton;
    View saveButton;
    TextView titleView;

    RecyclerView drawerRecycler;
    View topStrip;

    /**
     * Drawer views belong to the activity's right drawer, not this fragment's layout. The flag
     * stops repeated lookups and repeated paginationHelper.bindViews calls.
     */
    private boolean drawerViewsBound = false;

    /**
     * The multi's metadata. It is null until onGalnoNiaResult stores a result, and onShown sets it
     * back to null to force a refetch. updateUi uses it to choose between the edit and save
     * buttons and to decide whether to build the drawer list or request the data.
     */
    GalnoNia galnonia;

    /**
     * Set by SubredditEvent for this multi, and consumed once in onVisible.
     */
    boolean needsReload = false;

    /**
     * With no arguments bundle, both names stay null. With a bundle, a missing key gives an empty
     * string.
     */
    private void readArguments() {
        Bundle b;
        if ((b = getArguments()) == null) {
            return;
        }
        multiFullName = b.getString("EXTRA_FULL_NAME", "");
        profileName = b.getString("EXTRA_PROFILE", "");
    }

    private void bindDrawerViews() {
        // The flag is set only after a successful pass. A call made while the activity is null
        // returns early and leaves the next call free to try again.
        if (drawerViewsBound) return;
        if (this.getActivity() == null) return;
        paginationHelper.bindViews(getActivity());
        editButton = this.getActivity().findViewById(R.id.right_drawer_multi_edit);
        saveButton = this.getActivity().findViewById(R.id.right_drawer_multi_save);
        titleView = this.getActivity().findViewById(R.id.right_drawer_multi_textView);
        drawerRecycler = this.getActivity().findViewById(R.id.right_drawer_multi_recyclerView);
        topStrip = this.getActivity().findViewById(R.id.right_drawer_multi_top_strip);
        drawerViewsBound = true;
    }
    /**
     * Two or more ASCII letters, digits or underscores. With matcher().matches(), "ab_1" passes,
     * while "a" and "a-b" fail.
     */
    public static  final Pattern validNamePattern = Pattern.compile("[0-9a-zA-Z_]{2,}");

    /**
     * When StringUtils.isBlank accepts the name, the list is empty and no actions appear. Otherwise it holds
     * sort, edit and sidebar, in that order.
     */
    private List<ActionEntry> buildMenuActions(String subredditFullName) {
        List<ActionEntry> items = new ArrayList<>();
        if (org.apache.commons.lang3.StringUtils.isBlank(subredditFullName)) {
            return items;
        }
        // The sort label includes the time period, so it reflects sortType and timePeriod as they
        // are when updateSubredditsInDb builds the list.
        ActionEntry sortItem = new ActionEntry(SubredditFragment2.sortLabel(sortType, timePeriod), R.drawable.sort, new Runnable() {
            @Override
            public void run() {
                showSortDialog();
            }
        }, getContext());

        ActionEntry editItem = new ActionEntry(DialogUtils2.getString(R.string.edit), R.drawable.pencil_outline, new Runnable() {
            @Override
            public void run() {
                openEditMultiActivity();
            }
        }, getContext());

        ActionEntry sideBarItem = new ActionEntry(DialogUtils2.getString(R.string.sidebar), R.drawable.info_outline, new Runnable() {
            @Override
            public void run() {
                // Opens the right drawer, which holds the views bound in bindDrawerViews.
                openDrawerGravity(Gravity.RIGHT);
            }
        }, getContext());
        items.add(sortItem);
        items.add(editItem);
        items.add(sideBarItem);
        return items;
    }


    /**
     * true gives an animated scroll and false a jump. Both are posted so they run after any
     * pending layout, and exceptions from the scroll are swallowed.
     */
    private void scrollToTop(boolean unHide) {
        if (recyclerView != null) {
            if (unHide) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.smoothScrollToPosition(0);
                        } catch (Exception e) {

                        }
                    }
                });
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.scrollToPosition(0);
                        } catch (Exception e) {

                        }
                    }
                });
            }


        }
    }


    /**
     * With change-sort-everywhere on, the fragment registers as a DataSessionManager listener and
     * starts from the shared sort. Otherwise it uses the defaults and does not register here.
     */
    private void initSortState() {
        if (ViewPrefs.getInstance().isChangeSortEverywhere()) {
            DataSessionManager.getInstance().addListener(this);
            sortType = DataSessionManager.getInstance().getSort();
            timePeriod = DataSessionManager.getInstance().getTimePeriod();
        } else {
            sortType = DataSessionManager.getInstance().getDefaultSort();
            timePeriod = DataSessionManager.getInstance().getDefaultTimePeriod();
        }

        // Scoped to the activity, so fragments of the same activity get the same instance.
        // getActivity() must be non-null here, which holds when called from onCreateView.
        viewModel = ViewModelProviders.of(getActivity()).get(LoadingViewModel.class);
    }

    private void createController() {
        multiController = new MultiFeedLoader();
        // Registers the loader with the precache manager together with this fragment. onShown
        // later refreshes the same loader there.
        PrecacheManager.getInstance().setFragment(multiController,this);
    }

    private void openEditMultiActivity() {
        if (getContext() == null) return;
        Intent x = new Intent(getContext(), EditMultiActivity.class);
        x.putExtra("EXTRA_GALNONIA", multiFullName);
        getContext().startActivity(x);
    }

    private void showSortDialog() {
        com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice listener = new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // positions from 3 on also need a time period
                if (position >= 3) {
                    // For example, picking position 4 stores that sort only in pendingSort.
                    // sortType keeps its old value until the time dialog commits both.
                    pendingSort = DialogUtils2.sortTypes.get(position);
                    showTimeDialog();
                } else {
                    sortType = DialogUtils2.sortTypes.get(position);
                    // The new id is set before fetchPosts, so the notification it sends carries an
                    // id that onSortChanged will ignore.
                    requestId = UUID.randomUUID();
                    fetchPosts(true);
                }

                return true;
            }
        };

        Context context = getContext();
        if (context == null) {
            return;
        }
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils2.builder(context);

        builder.title(R.string.sort_type_choice_title);
        builder.items(DialogUtils2.sortLabels(DialogUtils2.sortTypes));
        // Preselects the row that matches the current sortType.
        builder.itemsCallbackSingleChoice(DialogUtils2.sortIndex(DialogUtils2.sortTypes, sortType), listener);
        DialogUtils.showDialog(builder.build());
    }

    private void showTimeDialog() {
        com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice timeListener = new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // The sort and the period are committed together. fetchPosts(false) only notifies
                // the new sort, and the reload happens in onTimePeriodChanged, which then notifies
                // the new period under the same requestId.
                timePeriod = DialogUtils2.sortTimeOptions.get(position);
                sortType = pendingSort;
                requestId = UUID.randomUUID();
                fetchPosts(false);
                onTimePeriodChanged();
                return true;
            }
        };

        com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils2.builder(getContext());
        // Construct and show timePeriod chooser dialog
        builder.title(R.string.sort_type_choice_title);
        builder.items(DialogUtils2.sortTimeLabels());
        // -1 leaves no row preselected.
        builder.itemsCallbackSingleChoice(-1, timeListener);
        DialogUtils.showDialog(builder.build());
    }

    /**
     * Pushes the current sort, time and names into the loader before reloading, so a changed field
     * takes effect in this load. It also refreshes the drawer header and the action bar.
     */
    private void refreshData() {
        bindController();
        updateActionBar();
        multiController.reload(true);
    }

    /**
     * Reloads without rebinding the loader. The FAB helper's hide-read action uses this and passes
     * its flag through.
     */
    private void refreshFromController(boolean sendLogs) {
        multiController.reload(sendLogs);
    }


  /**
   * Returns early while the fragment has no running activity. The action list is built on the
   * calling thread, but the view model updates run on the background executor.
   */
  private void updateSubredditsInDb() {
      if (this.getActivity() == null) return;
      if (!isActivityRunning()) return;
       final HeaderViewModel viewModel2 = ViewModelProviders.of(getActivity()).get(HeaderViewModel.class);
       final List<ActionEntry> items =  buildMenuActions(multiFullName);
       final SubredditInfoViewModel postActionViewModel = ViewModelProviders.of(getActivity()).get(SubredditInfoViewModel.class);
          ThreadHelper.backgroundExecutor.execute(new Runnable() {
              @Override
              public void run() {
                  postActionViewModel.clearInfo();
                  viewModel2.showGalnoniaHeader(multiFullName, items);
              }
      });
  }

  private void copyGalnoNia(GalnoNia galnoNia, String destName) {
        CopyMultiTask task = new CopyMultiTask(galnoNia, destName);
        task.start();
  }

  /**
   * Package-level static access to private members, used by the dialog listener classes in this
   * package.
   */
  static String getMultiFullName(GalnoniaFragment fragment) {
        return fragment.multiFullName;
  }

  static void copyMulti(GalnoniaFragment fragment, GalnoNia galnoNia, String destName) {
        fragment.copyGalnoNia(galnoNia, destName);
  }

  /**
   * A static nested class, so it keeps no reference to the fragment. It holds only the multi and
   * the target name. doInBackground records failures in errorType instead of throwing, and
   * onPostExecute turns the result into a toast.
   */
  private static class CopyMultiTask extends RetryableAsyncTask<Void, Void> {
        GalnoNia galnonia;
        String newName;

      public CopyMultiTask(GalnoNia galnoNia, String destName) {
            this.galnonia = galnoNia;
            this.newName = destName;
      }

      @Override
      protected void onError(ApiError e,  ErrorClassifier.ErrorType errorType) {
          DialogUtils.showToast(DialogUtils2.formatString(R.string.fail_copy_multi, newName,errorType.getMessage() ), 3);
      }

      @Override
      protected Void doInBackground(Void... params) {
          try {
            // Built from the task's redditClient for this single copy call.
            final net.dean.jraw.managers.GalnoNiaManager galnoNiaManager = new net.dean.jraw.managers.GalnoNiaManager(redditClient);

            // The third slash-separated segment of galnonia.getPath() is taken as the user name. For
            // example, "/x/y/z" splits to ["", "x", "y", "z"], giving "y". Fewer than two slashes
            // throws, and the catch reports it as an error.
            String[] parts = galnonia.getPath().split("/");
            final String userName = parts[2];
            galnoNiaManager.copy(userName,galnonia.getDisplayName(), newName);
          } catch (Exception e) {
              errorType = ErrorClassifier.classify(e);
              // A failure whose stack trace mentions "409 Conflict" keeps its classified type, but
              // its message becomes the multi_save_conflict string.
              if (ErrorClassifier.stackTraceContainsIgnoreCase(e, "409 Conflict")) {
                  errorType.setMessage(DialogUtils2.getString(R.string.multi_save_conflict));
              }
          }
          // It always returns null. The outcome is carried only by errorType.
          return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
          if (errorType != null) {
              // The ApiError argument is null. onError reads only the error type's message.
              onError(null, errorType);
          } else {
              DialogUtils.showToast(DialogUtils2.formatString(R.string.success_copy_multi, newName), 5);
            // Runs only after a successful copy.
            FeatureFlags.getInstance().reload(false, false, false);
          }
      }
  }

    /**
     * Copies the fragment's name, profile, time period, sort and flag into the loader, and
     * registers this fragment as its load listener so that onLoadStarted and onLoadFinished fire.
     */
    private void bindController() {
        multiController.setMultiName(multiFullName);
        multiController.setUser(profileName);
        multiController.setListener(timePeriod);
        multiController.setSort(sortType);
        multiController.setAllowNsfw(hasLoadedData);
        multiController.addLoadListener(this);
    }

    /**
     * Runs after bindDrawerViews so the drawer fields are filled when the activity exists. When
     * galnonia is null, it clears the drawer list and requests the metadata. The result comes back
     * through onGalnoNiaResult, which calls this method again only for a non-null result, so a
     * failed fetch does not repeat in a loop.
     */
    private void updateUi() {
         bindDrawerViews();
        if (galnonia != null) {
            // The edit button shows when galnonia.isEditable() is true, otherwise the save-copy button.
            // Both are hidden until the galnonia is known.
            if (galnonia.isEditable()) {
                editButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
            }

        } else {
            editButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }

         editButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openEditMultiActivity();
            }
        });

         if (topStrip != null ) {
             topStrip.setBackgroundColor(ThemeCache.getThemeForView(topStrip).getPrimaryColor());
         }

         if (titleView != null) {
             titleView.setText(multiFullName);
         }

         // The old adapter is removed first, so the list is either rebuilt from galnonia or left
         // empty while the request is pending.
         if (drawerRecycler!= null) {
             drawerRecycler.setAdapter(null);
             if (galnonia != null) {
                 setupDrawerAdapter();
             } else {
                 // fetch data
                 GalnoNiaManager.getInstance().requestGalnoNia(this, profileName,multiFullName);
             }
         }

        // The login state is read when updateUi runs. A later login or logout takes effect on the
        // save button only at the next updateUi.
        if (AccountManager2.getInstance().isLoggedIn()) {
            saveButton.setOnClickListener(new SaveCopyClickListener(this));
        } else {
            saveButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    DialogUtils.showToast(R.string.login_to_action, 6);
                }
            });
        }
    }

    MultiSubredditAdapter multiSubredditAdapter;
    /**
     * Each call builds a new layout manager and adapter from galnonia's current subreddit list.
     */
    private void setupDrawerAdapter() {
        if (drawerRecycler != null) {
            if (galnonia == null) {
                drawerRecycler.setAdapter(null);
            } else {
                List<MultiSubreddit> multiList = galnonia.getSubreddits();
                drawerRecycler.setLayoutManager(new LinearLayoutManagerWrapper(getContext()));
                multiSubredditAdapter = new MultiSubredditAdapter(multiList);
                drawerRecycler.setAdapter(multiSubredditAdapter);
            }
        }
    }


    /**
     * With forceNetwork true, this reloads locally before notifying. In both cases
     * DataSessionManager receives the sort under the current requestId.
     */
    private void fetchPosts(boolean forceNetwork) {
        if (forceNetwork) {
            refreshData();
        }
        DataSessionManager.getInstance().notifySort(sortType, requestId, forceNetwork);
    }

    private void updateToolbarTitle() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {

            // For example, TOP with DAY gives "TOP : DAY". Any other sort shows its name alone.
            String title = sortType.name().toUpperCase();

            // controversial or top, then we add time frame as well
            if (sortType == Sorting.TOP || sortType == Sorting.CONTROVERSIAL) {
                title += " : " + timePeriod.name().toUpperCase();
            }

            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.getSupportActionBar().setSubtitle(null);
            // The double small tags render the sort text smaller than the action bar title.
            appCompatActivity.getSupportActionBar().setSubtitle(Html.fromHtml("<small><small>" + title + "</small></small>"));
        }
    }

    /**
     * Reloads with the new period first, then tells other listeners about the change under this
     * fragment's requestId.
     */
    private void onTimePeriodChanged() {
        refreshData();
        DataSessionManager.getInstance().notifyTimePeriod(timePeriod, requestId);
    }

    /**
     * Does nothing until isActivityRunning() is true. It refreshes the drawer actions, then the action bar
     * subtitle and title, and bails if the activity has no action bar.
     */
    private void updateActionBar() {
        if (!isActivityRunning()) return;
        updateSubredditsInDb();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
           AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
           if (appCompatActivity.getSupportActionBar() == null) return;
           appCompatActivity.getSupportActionBar().setTitle(null);
           appCompatActivity.getSupportActionBar().setTitle(multiFullName);
           updateToolbarTitle();
        }
    }


    /**
     * A change with this fragment's own id is ignored. With fetchPosts false, only the field
     * changes, and the new sort reaches the loader at the next refreshData.
     */
    @Override
    public void onSortChanged(Sorting sortOrder, UUID requestId, boolean fetchPosts) {
        if (this.requestId.equals(requestId)) {
            return;
        }
        sortType = sortOrder;
        if (fetchPosts) {
            refreshData();
        }
    }

    @Override
    public void onShownChanged(boolean visible) {
        super.onShownChanged(visible);
        // paginationHelper may still be null here if this runs before onCreate.
        if (paginationHelper != null) paginationHelper.updateFabs(BaseFabController.ListingType.galnonia);
    }

    /**
     * The result is posted to drawerRecycler's queue and dropped while the page is hidden. In that
     * case galnonia stays null, so the next updateUi requests it again. Nothing happens when
     * drawerRecycler is null.
     */
    @Override
    public void onGalnoNiaResult(ErrorClassifier.ErrorType errorType, final GalnoNia galnoNia) {
        if (drawerRecycler != null) {
          drawerRecycler.post(new Runnable() {
              @Override
              public void run() {
                if (isSeenByUser()) {
                    galnonia = galnoNia;
                    if (galnoNia != null) {
                        updateUi();
                    }
                }
              }
          });
        }
    }

    /**
     * Activates this fragment's loader and the galnonia scroll source. A tap on the toolbar
     * opens the sort dialog only while the page is visible and the view model is subscribable.
     */
    @Override
    protected void onShown() {
        // Runs each time the page becomes shown. It refreshes the action bar, the precache entry
        // and the FAB actions, then sets up the toolbar tap and redraws the drawer.
        super.onShown();

        updateActionBar();
        PrecacheManager.getInstance().refreshFragment(multiController);
        paginationHelper.setupFabActions("", BaseFabController.ListingType.galnonia);
        // Sets the scroll state to dragging and then idle, so scroll listeners see a finished
        // scroll without any movement.
        new ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);


        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            View slideView = baseActivity.getToolbar();
            if (slideView!= null) {
                // The listener is set again on every onShown. The tap opens the sort dialog only
                // if the page is still visible when it happens.
                slideView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (SubredditFragment2.isSubscribable(viewModel) && isSeenByUser()) {
                            showSortDialog();
                        }
                    }
                });
            }
        }

        if (needsReload) {
            // so we don't keep re-calling this
            needsReload = false;
            // this will force a reload, if it fetches galnonia
            // data we should be notified via our callback
            galnonia = null;
            // refreshData reloads the posts with the current sort, and updateUi then sees a null
            // galnonia and requests the metadata again.
            refreshData();
            updateUi();
        } else {
            updateUi();
        }
    }


    @Override
    public void onHostPageSelected(int position) {
        super.onHostPageSelected(position);
        // Applies the panel state for the newly selected page to this fragment's adapter.
        PanelStateHelper.applyState(adapter, position);
    }

    @Override
    public void onLoadStarted() {
        // Posted to the view's queue, so the spinner change runs on the UI thread after any
        // pending view work.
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


        // The scroll-state nudge is applied only while the page is visible to the user.
        if (isSeenByUser()) {
            new ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        }
         // Refreshes the drawer header and the action bar after each load.
         updateActionBar();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity exists by now, so the drawer views in its layout can be found and bound
        // here.
        bindDrawerViews();
    }
 
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        viewHelper.onConfigurationChanged(recyclerView, newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connects the FAB helper's actions to this fragment. Scroll-to-top passes its flag on as
        // unHide, where true means an animated scroll, and hide-read reloads through
        // refreshFromController.
        paginationHelper = new BaseFabController() {
            @Override
            protected void scrollToTop(boolean scrollingDown) {
                GalnoniaFragment.this.scrollToTop(scrollingDown);
            }

            @Override
            protected void setHideRead(boolean sendLogs) {
                    refreshFromController(sendLogs);
            }
        };

        setHasOptionsMenu(true);

        // The arguments are read here so that multiFullName and profileName are set before
        // onCreateView binds the loader.
        readArguments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Each item is added only if the menu does not already contain its id, so rebuilding the
        // menu does not duplicate items.
        if (menu.findItem(R.id.exhibition) == null) {
            menuItem = menu.add(0, R.id.exhibition, 0, R.string.menu_exhibition);
            menuItem.setIcon(R.drawable.slideshow);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (menu.findItem(R.id.refresh) == null) {
            menuItem = menu.add(0, R.id.refresh, 0, R.string.menu_refresh);
            menuItem.setIcon(R.drawable.refresh);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (menu.findItem(R.id.sort) == null) {
            menuItem = menu.add(0, R.id.sort, 0, R.string.sort_by);
            menuItem.setIcon(R.drawable.sort);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        super.onCreateOptionsMenu(menu, inflater);

        updateActionBar();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so bus events reach the fragment only
        // while its view exists.
        EventBusHelper.registerSafely(this);
        View rootView = inflater.inflate(R.layout.subreddit_fragment, container, false);


        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                (getController()).reload(true);
            }
        });
        DialogUtils2.styleSwipeRefresh(swipeRefreshLayout);


        // The loader must exist before viewHelper.attach and the FeedAdapter, which both take it.
        createController();

        viewHelper.setGridLayout(recyclerView, true);
        viewHelper.attach(recyclerView, multiController);
        recyclerView.addOnScrollListener(paginationHelper.scrollListener);

        // create the adapter
        adapter = new FeedAdapter(getActivity(), this , multiController, recyclerView, null, SubmissionContext.MULTI_VIEW, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new SwipeRevealAnimator(recyclerView));


        // The sort state is set before refreshData, so the first bindController pushes the chosen
        // sort and period instead of nulls.
        initSortState();
        refreshData();


        return rootView;
    }


    private MultiFeedLoader getController() {
        return multiController;
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView and initSortState registered: the bus subscription, the load
        // listener and the session listener. It then releases the adapter.
        EventBusHelper.unregisterSafely(this);
        super.onDestroyView();

        if (multiController != null) {
            multiController.removeLoadListener(this);
        }
        DataSessionManager.getInstance().removeListener(this);
        if (adapter != null) {
            adapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityToggleHolder event) {
        // Only events for this fragment's own activity are handled, and only while the page is
        // visible. The flag selects the paging direction passed to scrollPage.
        if (event.getActivity() == this.getActivity()) {
            if (isSeenByUser()) {
                if (event.getEnabled()) {
                    FeedScrollHelper.scrollPage(recyclerView, adapter, multiController, true);
                } else {
                    FeedScrollHelper.scrollPage(recyclerView, adapter, multiController, false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToTopEvent event) {
            // A scroll-to-top event jumps without animation, and only while the page is visible.
            if (isSeenByUser()) {
                scrollToTop(false);
            }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ListingPosition listingPosition) {
        // Matches by loader identity, so only a position recorded for this fragment's loader
        // applies. The sticky event is removed so it is not delivered again.
        if (this.multiController == listingPosition.getListing()) {
            EventBus.getDefault().removeStickyEvent(listingPosition);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(listingPosition.getPosition());
                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubredditEvent event) {
        // The name comparison ignores case. Only a flag is set here, and onShown performs the
        // reload later.
        if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(this.multiFullName, event.getMultiName())) {
            needsReload = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isActivityRunning()) {
            switch (item.getItemId()) {
                case R.id.exhibition:
                   if (isActivityRunning()) {
                        Intent newIntent = new Intent(getContext(), MultiGallaryActivity.class);
                        String uuid = UUID.randomUUID().toString();
                        // The loader goes into ObjectCache under a random key. The key and the
                        // first visible index are passed as extras, so the gallery activity can
                        // reach the same loader.
                        ObjectCache.getInstance().put(uuid, multiController);
                        newIntent.putExtra("oisdlk3232iodzfl", uuid);
                        newIntent.putExtra("KL300", FeedScrollHelper.getFirstVisibleIndex(recyclerView, getController()));
                        getContext().startActivity(newIntent);
                        return true;
                   }
                   break;
                case R.id.refresh:
                    if (isActivityRunning()) {
                        refreshData();
                        return true;
                    }
                    break;

                case R.id.sort:
                    if (isActivityRunning()) {
                         showSortDialog();
                         return true;
                    }
                    break;
                // Handled if a search item with this id is present in the menu. This fragment does
                // not add one itself.
                case R.id.search:
                    if (isActivityRunning()) {
                        SearchHelper.showGalnoNiaSearchDialog(getContext(), galnonia);
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Items not handled above, or any item while the activity is not running, go to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Reports this fragment to the visibility tracker through onFragmentDestroyed before
        // pausing.
        FragmentVisibilityTracker.getInstance().onFragmentDestroyed(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTimeChanged(TimePeriod order, UUID requestId) {
        // Follows the same own-id rule as onSortChanged, but any other change always triggers a
        // reload.
        if (this.requestId.equals(requestId)) {
            return;
        }
        timePeriod = order;
        refreshData();
    }

}
