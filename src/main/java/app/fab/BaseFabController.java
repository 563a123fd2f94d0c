/*
 * Drives a floating action menu of four buttons for a scrolling listing. bindViews must run first:
 * it finds the menu and buttons in the activity, sets the menu's show and hide animations, tints
 * everything and installs the icon toggle. The public scrollListener hides the menu button on
 * downward scrolls and shows it on upward ones. setupFabActions is then called for each listing
 * type, re-tinting the buttons and setting their click handlers. Subclasses supply scrollToTop and
 * setHideRead, which the jump-to-top and read buttons call.
 */
package app.fab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import o.o.joey.Activities.SubmitActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import app.accounts.AccountManager2;
import app.theme.ThemeTinter;
import app.util5.AppUtils;
import app.util5.ResourceUtils;
import app.util5.UiHelper;

public abstract class BaseFabController {
    /**
     * Static, so one count is shared by every controller in the process and is not saved across
     * restarts.
     */
    private static int autoHideCount;

    protected abstract void scrollToTop(boolean instant);

    protected abstract void setHideRead(boolean on);

    /**
     * The anonymous class reads fabMenu when a scroll happens, so attaching this listener before
     * bindViews is harmless: the null checks skip it. A zero dy (no vertical movement) changes
     * nothing.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //down
            if (dy > 0) {
                if (fabMenu != null) {
                    fabMenu.hideMenuButton(true);
                }
                //up
            } else if (dy < 0) {
                if (fabMenu != null) {
                    fabMenu.showMenuButton(true);
                }
            }
        }
    };
    public FloatingActionButton removeReadFab;
    public FloatingActionButton jumpToTopFab;
    public FloatingActionButton submitFab;
    public FloatingActionButton hideReadFab;
    public FloatingActionMenu fabMenu;


    /**
     * The tutorial call is skipped on the first counted tap and made on the second and later ones,
     * until the prefs report "AUTO_HIDE" as all shown.
     */
    private void showAutoHideTutorial() {
        if (TutorialMaster.getPrefs().allShown("AUTO_HIDE")) {
            return;
        }
        autoHideCount++;

        if (autoHideCount > 1) {
            TutorialMaster.showTextSnackbarRes(TutorialMaster.oneDayMillis, "AUTO_HIDE", R.string.auto_hide_tutorial, false);
        }

    }


    /**
     * findViewById returns null for views not in the layout; later code null-checks each field
     * before use.
     */
    public void bindViews(Activity mActivity) {
        fabMenu = (FloatingActionMenu) mActivity.findViewById(R.id.fab_menu);
        removeReadFab = (FloatingActionButton) mActivity.findViewById(R.id.remove_read_fab);
        hideReadFab = (FloatingActionButton) mActivity.findViewById(R.id.hide_read_fab);
        submitFab = (FloatingActionButton) mActivity.findViewById(R.id.fab);
        jumpToTopFab = (FloatingActionButton) mActivity.findViewById(R.id.jump_to_top_fab);

        if (fabMenu != null) {
            fabMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(submitFab.getContext(), R.anim.show_from_bottom));
            fabMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(submitFab.getContext(), R.anim.hide_to_bottom));
            fabMenu.setClosedOnTouchOutside(true);
        }

        // A null type is never search, so here the hide-read tint depends only on login state.
        updateFabs(null);

        FabIconAnimator.setupIconToggle(fabMenu, R.drawable.close_inset, R.drawable.list_bulleted_type_inset);
    }

    /**
     * Every button gets the theme tint first; hideReadFab is then tinted again only to switch it
     * to the disabled color. For example, a search listing gets the disabled color even when
     * logged in, and a null type gets it when logged out.
     */
    public void updateFabs(ListingType listingType) {

        ThemeTinter.tintFabMenu(fabMenu);
        ThemeTinter.tintFab(removeReadFab);
        ThemeTinter.tintFab(jumpToTopFab);
        ThemeTinter.tintFab(submitFab);
        ThemeTinter.tintFab(hideReadFab);

        if (listingType == ListingType.search) {
            //hide not supported for search. disable color
            ThemeTinter.tintFabColor(hideReadFab, ResourceUtils.resolveColor(MyApplication.getInstance(), R.color.disabledFabColor));
        } else if (AccountManager2.getInstance().isLoggedIn()) {
            ThemeTinter.tintFab(hideReadFab);
        } else {
            //disable if not logged in
            ThemeTinter.tintFabColor(hideReadFab, ResourceUtils.resolveColor(MyApplication.getInstance(), R.color.disabledFabColor));
        }


    }

    /**
     * If the agreement is already recorded, the runnable runs at once on the caller's thread. If
     * there is no current activity, the call returns and the runnable is dropped. Otherwise a
     * dialog that can't be cancelled asks for agreement. Only the positive button records it and
     * runs the runnable. The negative button has no callback here, so the runnable is not run and
     * the dialog appears again on the next call.
     */
    public static void runAfterContentPolicy(final Runnable runnable) {
        if (TutorialMaster.getPrefs().allShown("REDDIT_CONTENT_POLICY_AGREEMENT")) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        Activity context = MyApplication.getCurrentActivity();
        if (context == null) {
            return;
        }
        MaterialDialog dialog = AppUtils.createStyledDialogBuilder(context)
                .content(R.string.reddit_content_policy_agreement, true)
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        TutorialMaster.getPrefs().markShown("REDDIT_CONTENT_POLICY_AGREEMENT");
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .cancelable(false)
                .negativeText(R.string.go_back_button)
                .build();
        UiHelper.showFullscreenDialog(dialog);
    }


    /**
     * Set the OnClick Listeners
     */
    public void setupFabActions(final String subreddit, final ListingType listingType) {
        // Re-tints so the hide-read color matches this listing type and the current login state.
        updateFabs(listingType);


        if (fabMenu != null) {
            // Brings back a menu button hidden by scrolling, without animation, when a new listing
            // is set up.
            fabMenu.showMenuButton(false);
        }
        if (submitFab != null) {
            final Runnable submitAction = new Runnable() {
                @Override
                public void run() {
                    // The activity is looked up at click time rather than captured, so the intent
                    // starts from whichever activity is current then.
                    Context context = MyApplication.getCurrentActivity();
                    if (context == null) {
                        return;
                    }
                    Intent intent = new Intent(context, SubmitActivity.class);
                    intent.putExtra("subreddit", subreddit);
                    context.startActivity(intent);
                    if (fabMenu != null) {
                        fabMenu.close(true);
                    }

                }
            };

            submitFab.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // Submitting always passes through the content-policy check first.
                    runAfterContentPolicy(submitAction);
                }
            });
        }


        if (jumpToTopFab != null) {

            jumpToTopFab.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    scrollToTop(false);
                    if (fabMenu != null) {
                        // Closes without animation, unlike the other buttons, which close
                        // animated.
                        fabMenu.close(false);
                    }

                }
            });
        }


        if (removeReadFab != null) {
            // Re-enabled first because the same view is reused across calls, and a previous
            // BBCList or schedule setup may have disabled it.
            removeReadFab.setEnabled(true);
            if (listingType == ListingType.BBCList || listingType == ListingType.schedule) {
                removeReadFab.setEnabled(false);
            } else {

                removeReadFab.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // false is passed here, and the hide-read button passes true, to the same
                        // subclass hook.
                        setHideRead(false);
                        if (fabMenu != null) {
                            fabMenu.close(true);
                        }
                    }
                });
            }
        }

        if (hideReadFab != null) {
            hideReadFab.setEnabled(true);
            // These branches match the tinting in updateFabs: search and logged-out listings keep
            // the button enabled but only show a toast. Login is checked now, at setup, not when
            // the button is clicked.
            if (listingType == ListingType.BBCList || listingType == ListingType.schedule) {
                hideReadFab.setEnabled(false);
            } else if (listingType == ListingType.search) {

                hideReadFab.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        UiHelper.showLongToastRes(R.string.hide_not_supprorted_search, 6);
                    }
                });

            } else if (AccountManager2.getInstance().isLoggedIn()) {

                hideReadFab.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        showAutoHideTutorial();
                        setHideRead(true);
                        if (fabMenu != null) {
                            fabMenu.close(true);
                        }

                    }
                });


            } else {

                hideReadFab.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        UiHelper.showShortToastRes(R.string.login_to_action, 6);
                    }
                });


            }

        }


    }

    /**
     * BBCList and schedule disable both read buttons; search disables only hiding.
     */
    public enum ListingType {subreddit, galnonia, search, schedule, oc, BBCList}
}
