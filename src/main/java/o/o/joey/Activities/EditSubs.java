/*
 * Shows the signed-in user's subscription list and lets the user reorder, add, sort and refresh
 * it, with the FeatureFlags singleton holding the real list. Dialogs opened from a floating menu
 * add subs, domains or multis through FeatureFlags. A drag controller reorders the local subs list
 * and saves the new order. Each time FeatureFlags reports a change, through the subscription
 * listener or an EventBus event, the list is fetched again and handed to the adapter. The listener
 * is added in onCreate and removed in onDestroy, and the EventBus subscription is held only
 * between onResume and onPause.
 */
package o.o.joey.Activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.censor.ThresholdGate;
import app.holder.TextFlagPair;
import app.prefs.StatePrefs;
import app.subedit.SubEditAdapter;
import app.theme.ThemeTinter;
import app.ui3.ClickListener;
import ui.DragSortController;
import app.util5.AppUtils;
import app.util5.EventBusHelper;
import app.util5.ResourceUtils;
import app.util5.UiHelper;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.ThreadMode;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;

import org.apache.commons.lang3.StringUtils;

public class EditSubs extends SlidingBaseActivity implements FeatureFlags.SubscriptionListener {
    /**
     * Gets the subs list when it is built; later reloads reach it through setSubreddits, and drag
     * moves change subs and then call notifyDataSetChanged on it.
     */
    SubEditAdapter adapter;
    FloatingActionMenu addMenu;
    FloatingActionButton addSubDomainButton;
    FloatingActionButton addMultiButton;
    /**
     * Replaced by a fresh list from FeatureFlags on every change notification, and reordered in
     * place by drag moves.
     */
    List<String> subs = new ArrayList<>();
    /**
     * Assigned in onCreate after setupRecyclerView; it is read only by the drag-order save and the
     * refresh menu action, while add, sort and icon calls read the username from AccountManager2
     * each time.
     */
    RecyclerView recyclerView;String currentUser;

    /**
     * Builds the add menu with two actions: the domain button always opens the add dialog, and the
     * multi button needs a logged-in account and otherwise shows a toast.
     */
    private void setupFloatingMenu() {
        addMenu = (FloatingActionMenu) findViewById(R.id.fab_menu_edit_subs);
        addMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(addMenu.getContext(), R.anim.show_from_bottom));
        addMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(addMenu.getContext(), R.anim.hide_to_bottom));
        ThemeTinter.tintFabMenu(addMenu);
        addMultiButton = (FloatingActionButton) findViewById(R.id.fab_add_multi);
        addSubDomainButton = (FloatingActionButton) findViewById(R.id.fab_add_sub_domain);
        ThemeTinter.tintFab(addMultiButton);
        ThemeTinter.tintFab(addSubDomainButton);
        addSubDomainButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showAddSubDialog();
            }
        });
        addMultiButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (AccountManager2.getInstance().isLoggedIn()) {
                    showAddMultiDialog();
                } else {
                    UiHelper.showShortToastRes(R.string.login_to_action, 6);
                }
            }
        });
        // Open the menu once so the user sees the add options
        if (!TutorialMaster.getPrefs().allShown("EDIT_SUBS_ADD")) {
            // The key is marked before the menu opens, so the menu opens by itself only on a visit
            // where the key is not yet marked.
            TutorialMaster.getPrefs().markShown("EDIT_SUBS_ADD");
            addMenu.open(true);
        }
    }


    private void setupRecyclerView() {
        // The floating menu is built first because the scroll listener below hides and shows
        // addMenu.
        setupFloatingMenu();
        subs = FeatureFlags.getInstance().getSubscriptions(AccountManager2.getInstance().getUsername());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) hides the menu button, scrolling up shows it, and dy ==
                // 0 leaves it unchanged.
                if (dy > 0) {
                    if (addMenu != null) {
                        addMenu.hideMenuButton(true);
                    }
                } else if (dy < 0) {
                    if (addMenu != null) {
                        addMenu.showMenuButton(true);
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        // With no item animator, the full notifyDataSetChanged after each move redraws the list
        // without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new SubEditAdapter(subs);
        recyclerView.setAdapter(adapter);


        DragSortController dragController = new DragSortController();
        dragController.setHandleId(R.id.drag_handle);
        dragController.setMoveListener(new DragSortController.MoveListener() {
            @Override
            public void onMove(int from, int to) {
                // Remove-then-insert moves one entry: for [a, b, c, d] with from 0 and to 2,
                // removing gives [b, c, d] and inserting gives [b, c, a, d].
                String sub = subs.remove(from);
                subs.add(to, sub);
                adapter.notifyDataSetChanged();
                // The save is posted to the view's queue, so it runs after the current touch
                // handling and redraw request.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        FeatureFlags.getInstance().saveSubsOrder(currentUser, subs, true, true);
                    }
                });
            }
        });

        // Sliding the activity away is blocked while an item is dragged
        dragController.setStateListener(new DragSortController.StateListener() {
            @Override
            public void onDragStart() {
                disableSwipe();
            }

            @Override
            public void onDragEnd() {
                enableSwipe();
            }
        });
        // The same controller is attached as item decoration, touch listener and scroll listener,
        // and each part of the drag goes through one of these hooks.
        recyclerView.addItemDecoration(dragController);
        recyclerView.addOnItemTouchListener(dragController);
        recyclerView.addOnScrollListener(dragController.getScrollListener());
    }


    /**
     * Asks for a name in a dialog that can't be cancelled by tapping outside; the empty input
     * callback only satisfies the builder, and the text is read when Add is pressed.
     */
    private void showAddSubDialog() {
        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(this);
        builder.title(R.string.add_sub_dialog_title)
                .alwaysCallInputCallback()
                .cancelable(false)
                .input(AppUtils.getString2(R.string.add_sub_dialog_hint), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .positiveText(R.string.add)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
                            // The text is taken exactly as typed, with no trimming, and is tested
                            // in order: special name first, then a valid name, then any dot.
                            String subreddit = String.valueOf(dialog.getInputEditText().getText());
                            if (FeatureFlags.isSpecialSub(subreddit)) {
                                UiHelper.showShortToast(AppUtils.getFormattedString(R.string.add_sub_special_toast, subreddit), 5);
                                FeatureFlags.getInstance().addSpecialSub(AccountManager2.getInstance().getUsername(), subreddit);
                                dialog.dismiss();
                            } else if (FeatureFlags.isValidSubredditName(subreddit) || StringUtils.contains(subreddit, ".")) {
                                // a name with a dot is taken as a domain
                                UiHelper.showShortToast(AppUtils.getFormattedString(R.string.add_sub_toast, subreddit), 5);
                                FeatureFlags.getInstance().addSub(AccountManager2.getInstance().getUsername(), subreddit);
                                dialog.dismiss();
                            } else {
                                // No sub is added here; the user only sees the invalid-name toast.
                                UiHelper.showShortToastRes(R.string.invalid_sub_or_domain, 6);
                            }
                        } catch (Exception e) {

                        }
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
        UiHelper.showFullscreenDialog(builder.build());
    }

    /**
     * Lists the user's multis for selection. The selection callback runs once, on the positive
     * button, and adds each checked multi.
     */
    private void showAddMultiDialog() {
        // Lists the names from getMultiNames with nothing checked at first (null preselection at
        // the itemsCallbackMultiChoice call).
        final List<CharSequence> selected = new ArrayList<>();
        MaterialDialog.ListCallbackMultiChoice callback = new MaterialDialog.ListCallbackMultiChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                selected.clear();
                // multis go into the sub list with a "/m/" prefix
                for (CharSequence character : text) {
                    // Each checked multi is added under its prefixed name, so a multi called news
                    // is stored as /m/news.
                    FeatureFlags.getInstance().addSub(AccountManager2.getInstance().getUsername(), "/m/" + character.toString());
                }
                // Returning true lets the dialog accept the selection.
                return true;
            }
        };
        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(this);
        builder.title(R.string.add_multi_to_sub_list);
        builder.items(FeatureFlags.getInstance().getMultiNames());
        builder.itemsCallbackMultiChoice(null, callback);
        builder.positiveText(R.string.add);
        UiHelper.showFullscreenDialog(builder.build());

    }

    /**
     * Offers a refresh of the subscription list; the state of the optional checkbox is passed as
     * the last argument to refreshSubs.
     */
    private void showRefreshDialog() {
        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(this);
        builder.title(R.string.refresh_sub_dialog_title)
                .positiveText(R.string.refresh)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        FeatureFlags.getInstance().refreshSubs(false, true, true, dialog.isPromptCheckBoxChecked());
                    }
                })
                .negativeText(R.string.cancel);
        // The checkbox prompt is added only when ThresholdGate reports its threshold reached, and
        // it starts checked.
        if (ThresholdGate.getInstance().isThresholdReached()) {
            builder.checkBoxPrompt(getString(R.string.add_sub_default), true, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
        }
        UiHelper.showFullscreenDialog(builder.build());
    }

    @Override
    public void onSubscriptionsChanged() {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                subs = FeatureFlags.getInstance().getSubscriptions(AccountManager2.getInstance().getUsername());
                adapter.setSubreddits(subs);
            }
        });
    }

    @Override
    public void onUpdateComplete() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeSubscriptionListener in onDestroy, so notifications stop when the
        // activity ends.
        FeatureFlags.getInstance().addSubscriptionListener(this);
        setContentLayout(R.layout.edit_subs_layout);
        setupToolbar(R.string.title_edit_subs_activity, R.id.toolbar, true, true);
        setupRecyclerView();
        currentUser = AccountManager2.getInstance().getUsername();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_subs_activity, menu);
        final MenuItem subItem = menu.findItem(R.id.subscription_icon);
        if (subItem != null) {
            // The check mark reflects the stored drawer-icon preference each time the menu is
            // built.
            subItem.setChecked(StatePrefs.getInstance().isLeftDrawerSubIcon());
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextFlagPair event) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                subs = FeatureFlags.getInstance().getSubscriptions(AccountManager2.getInstance().getUsername());
                adapter.setSubreddits(subs);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.refresh:
                // The order now shown in the adapter is saved before the refresh dialog opens, so
                // a refresh starts from the on-screen order.
                FeatureFlags.getInstance().saveSubsOrder(currentUser, adapter.getSubreddits(), true, true);
                showRefreshDialog();
                return true;
            case R.id.sort_aplha:
                Snackbar snackbar = UiHelper.showSnackbarRes(R.string.sorted_alpha_success, Snackbar.LENGTH_SHORT);
                if (snackbar != null) {
                    snackbar.show();
                }
                // The sorting itself is done in FeatureFlags for the current account; the snackbar
                // is shown before this call.
                FeatureFlags.getInstance().sortAlphabetically(AccountManager2.getInstance().getUsername());
                return true;
            case R.id.subscription_icon:
                // Flips the check mark, stores the new state, then asks FeatureFlags to update the
                // subscription icon.
                item.setChecked(!item.isChecked());
                StatePrefs.getInstance().setLeftDrawerSubIcon(item.isChecked());
                FeatureFlags.getInstance().updateSubscriptionIcon(AccountManager2.getInstance().getUsername());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy, so no further change callbacks arrive
        // for this activity.
        FeatureFlags.getInstance().removeSubscriptionListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops event delivery and asks FeatureFlags to persist its state,
        // which includes any order saved by drags.
        EventBusHelper.unregisterSafely(this);
        FeatureFlags.getInstance().persistState();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.registerSafely(this);
        try {
            if (!TutorialMaster.getPrefs().allShown("EDIT_SUBS_REARRANGE")) {
                SpannableStringBuilder span = new SpannableStringBuilder(AppUtils.getString2(R.string.edit_sub_tutorial_1));
                Drawable handle = ResourceUtils.getTintedDrawable(this, R.drawable.drag_handle, Color.WHITE);
                // ImageSpan draws the drawable within its bounds, so without this the handle icon
                // would be drawn with zero size.
                handle.setBounds(0, 0, handle.getIntrinsicWidth(), handle.getIntrinsicHeight());
                // the last character of the first part is shown as the drag handle icon
                span.setSpan(new ImageSpan(handle, ImageSpan.ALIGN_BOTTOM), span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second part is appended after the span is set, and SPAN_EXCLUSIVE_EXCLUSIVE
                // keeps the image from spreading over the appended text.
                span.append(AppUtils.getString2(R.string.edit_sub_tutorial_2));
                TutorialMaster.showTextSnackbar(0, "EDIT_SUBS_REARRANGE", span, false);
            }
        } catch (Exception e) {

        }
    }
}
