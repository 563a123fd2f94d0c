/*
 * Shows a user's profile as tabbed pages and offers blocking, local filtering and reporting from
 * its menu. readIntentExtras runs before super.onCreate, so the username and starting tab are set
 * by the time the layout, title and pager are built. The tab list depends on whether the profile
 * belongs to the logged-in account. A page listener records the scroll state that the swipe-back
 * interceptor reads, and it pushes the ad-suspension state to the selected page. BlockUserTask
 * sends the block in the background and, on failure, offers a web block, a retry or a local
 * filter.
 */
package o.o.joey.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.profile.UserProfilePagerAdapter;

import app.photoviewer.CommentPagerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import api.ApiError;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;

import o.o.joey.MyApplication;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import app.actions.ContributionActions;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.censor.ThresholdGate;
import app.censor.BadWordFilter;

import app.report.ReportActions;

import app.comments2.ContributionFeedFragment;

import app.swipeback.ScrollChildChecker;

import org.apache.commons.lang3.StringUtils;

import app.settings.AppSettings;

import app.core.CollectionUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.StringListDialogs;
import app.util5.RetryableAsyncTask;

public class UserProfileActivity extends SlidingBaseActivity {

    /**
     * Taken from the "username" extra, and an empty string when that extra is absent.
     */
    String username;
    /**
     * Name of the tab to open first, matched exactly against the names from getTabs. A blank value
     * keeps the first tab.
     */
    String where;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    UserProfilePagerAdapter pagerAdapter;
    /**
     * Written by onPageScrolled and read by ScrollInterceptor to tell whether the pager rests on
     * page 0 with no offset.
     */
    int scrollPosition;
    int scrollOffset;

    /**
     * This is static so other screens can offer blocking. It returns early for a null context or
     * when StringUtils.isBlank(username) holds.
     */
    public static void showBlockUserDialog(final Context context, final String username) {
        if (context == null || StringUtils.isBlank(username)) return;

        DialogUtils.showDialog(DialogUtils2.builder(context)
                .title(DialogUtils2.formatString(R.string.block_user_placeholder, username))
                .content(R.string.block_user_dialog_content)
                .negativeText(R.string.cancel)
                .positiveText(R.string.block_literal)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // The block runs on ContributionActions.executor. The task itself reports
                        // success or failure, not this dialog.
                        new BlockUserTask(username).startOn(ContributionActions.executor);
                    }
                }).build());

    }

    /**
     * Unlike a block, filtering stays on the device. The name goes into the saved user filter list
     * and the screen closes.
     */
    private void showFilterUserDialog() {

        DialogUtils.showDialog(DialogUtils2.builder(this)
                .content(DialogUtils2.formatString(R.string.filter_user_placeholder, username))
                .negativeText(R.string.cancel)
                .positiveText(R.string.filter)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Filtering your own account is refused with a message. The name check
                        // ignores case.
                        if (StringUtils.equalsIgnoreCase(AccountManager2.getInstance().getUsername(), username)) {
                            DialogUtils.showToast(R.string.self_filter_block, 2);
                        } else {
                            // The name is added and the list saved only when
                            // CollectionUtils.contains does not find it, so repeating the filter
                            // keeps one entry. The toast and finish happen either way.
                            if (!CollectionUtils.contains(AppSettings.userFilterList, username)) {
                                AppSettings.userFilterList.add(username);
                                StringListDialogs.saveStringList(AppSettings.userFilterList, "PREF_USER_FILTER_LIST", null);
                            }
                            DialogUtils.showToast(R.string.filter_applied_refresh, 5);
                            finish();
                        }

                    }
                }).build());


    }

    /**
     * The own profile gets nine tabs and other profiles get the first five. This order is the page
     * order that selectInitialTab indexes into. For example, where="comments" gives index 2 in
     * both lists, while "saved" (index 5) exists only on the own profile.
     */
    private ArrayList<String> getTabs() {

        if (username.equalsIgnoreCase(AccountManager2.getInstance().getUsername())) {
            return new ArrayList<>(Arrays.asList("info", "overview",
                    "comments", "submitted", "gilded"
                    , "saved", "liked", "disliked", "hidden"));
        } else {
            return new ArrayList<>(Arrays.asList("info", "overview",
                    "comments", "submitted", "gilded"));
        }

    }

    private void selectInitialTab() {
        if (StringUtils.isBlank(where)
                ) return;
        ArrayList<String> al = getTabs();
        // A name that is not in the list, such as "saved" on another user's profile, gives -1 and
        // leaves the pager on its first page.
        int index = al.indexOf(where);
        if (index != -1) viewPager.setCurrentItem(index);
    }

    private void reportUser() {
        ReportActions.reportUser(this, username);
    }

    private void updateCurrentFragment() {
        // The current ad state, suspended or not, is pushed to the current page.
        if (this.pagerAdapter != null) {
            Fragment f = this.pagerAdapter.getPrimaryItem();
            // Only a page that is a VisibleFragment receives the flag. Any other page is left
            // untouched.
            if (f instanceof androidx.fragment.app.VisibleFragment) ((androidx.fragment.app.VisibleFragment) f).setNsfwContent(isAdsSuspended());
        }

    }

    @Override
    public void setEinsfwFlag(boolean aboutEinsfw) {
        // Only a real change is applied. Repeating the current value neither reaches the
        // superclass nor touches the page.
        if (isAdsSuspended() != aboutEinsfw) {
            super.setEinsfwFlag(aboutEinsfw);
            updateCurrentFragment();
        }
    }

    @Override
    public void onThemeChanged(boolean active) {
        super.onThemeChanged(active);
        // Restyles the tabs after the superclass handles the theme change. onCreate styles them
        // with false, while this path passes true.
        CommentPagerFragment.styleTabLayout(tabLayout, true);
    }

    @Override
    public void onBackPressed() {
        if (this.pagerAdapter != null) {
            Fragment f = this.pagerAdapter.getPrimaryItem();
            // When the current page's handleBack() returns true, back stops there and the activity stays
            // open.
            if (f instanceof androidx.fragment.app.VisibleFragment && ((androidx.fragment.app.VisibleFragment) f).handleBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so username and where are already set while the base class
        // runs.
        readIntentExtras();
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.userprofile_activity);
        String title = username;
        // With privacy enabled, only the shown title is censored.
        if (ThresholdGate.getInstance().isGateOpen()) {
            title = BadWordFilter.getInstance().censor(username, false);
        }
        showMessageLong(title, R.id.toolbar, true, true);

        this.tabLayout = findViewById(R.id.sliding_tab_layout);
        CommentPagerFragment.styleTabLayout(this.tabLayout, false);
        this.viewPager = findViewById(R.id.viewPager);
        // The adapter gets the same list that selectInitialTab searches, so page indexes and tab
        // names stay aligned.
        this.pagerAdapter = new UserProfilePagerAdapter(this.getTabs(), username, getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Called after setupWithViewPager, so the tab strip follows the page chosen here.
        this.selectInitialTab();

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int pixelOffset) {
                // Both values are zero only while the pager rests exactly on its first page.
                scrollPosition = position;
                scrollOffset = pixelOffset;
            }

            @Override
            public void onPageSelected(int position) {
                updateCurrentFragment();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Lets swipe-back ask ScrollInterceptor whether a view wants a horizontal drag before it
        // takes that drag.
        swipeBack.setOnInterceptMoveEventListener(new ScrollInterceptor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_for_user_profile_activity, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A handled item still falls through to super.onOptionsItemSelected, and its result is
        // returned.
        switch (item.getItemId()) {
            case R.id.block:
                showBlockUserDialog(this, username);
                break;
            case R.id.filter:
                showFilterUserDialog();
                break;
            case R.id.report:
                reportUser();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;
        // Missing extras give empty strings. Without any bundle, both fields stay null.
        this.username = bundle.getString("username", "");
        this.where = bundle.getString("extra_where", "");

    }

    /**
     * Sends a block request for one user. doInBackground records an error type instead of
     * throwing. onPostExecute then stops if the user was not logged in, goes to onError if an
     * error type was recorded, and otherwise adds the user to the FeatureFlags filters.
     */
    public static class BlockUserTask extends RetryableAsyncTask<Void, Void> {

        private final String username;
        private final boolean enabled = true;
        /**
         * Set when the user is not logged in, so that onPostExecute neither reports an error nor
         * adds a filter.
         */
        private boolean skipped;

        public BlockUserTask(String username) {
            this.username = username;
        }

        @Override
        protected void onError(ApiError error, ErrorClassifier.ErrorType errorType) {
            // The error type is always shown as a toast. The dialog follows only when a current
            // activity exists and the error is not a connection error.
            DialogUtils.showToast(errorType.toString(), 3);
            final Context context = MyApplication.getCurrentActivity();

            if (context != null && !ErrorClassifier.isConnectionError(errorType)) {
                DialogUtils.showDialog(DialogUtils2.builder(context)
                        .title(R.string.oops)
                        .content(DialogUtils2.formatString(R.string.error_blocking_user_dialog_content, this.username))
                        .negativeText(R.string.block_via_web)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                TutorialMaster.showTextSnackbarRes(-1L, null,
                                        R.string.refresh_to_apply, false);
                                // Opens the user's mobile web page in InternalBrowserActivity,
                                // with animation and the EDIRL flag set.
                                String blockUrl = "https://m.reddit.com/u/" + BlockUserTask.this.username;
                                Intent intent = new Intent(context, InternalBrowserActivity.class);
                                intent.putExtra("weburl", blockUrl);
                                intent.putExtra("SHOULD_ANIMATE", true);
                                intent.putExtra("EDIRL", true);
                                context.startActivity(intent);
                            }
                        })
                        .neutralText(R.string.retry)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // A retry starts a fresh task for the same user on
                                // ContributionFeedFragment.executor.
                                new BlockUserTask(BlockUserTask.this.username).startOn(ContributionFeedFragment.executor);
                            }
                        }).positiveText(R.string.block_locally)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Blocking locally means filtering: the name is added to the user
                                // filter list, which is saved under the same key as the menu
                                // filter.
                                AppSettings.userFilterList.add(BlockUserTask.this.username);
                                StringListDialogs.saveStringList(AppSettings.userFilterList, "PREF_USER_FILTER_LIST", null);
                                DialogUtils.showToast(R.string.filter_applied_refresh, 5);
                            }
                        }).build());
            }


        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // When not logged in, the task shows a toast, sets the skipped flag and sends no
                // request.
                if (!AccountManager2.getInstance().isLoggedIn()) {
                    DialogUtils.showToast(R.string.login_to_action, 6);
                    this.skipped = true;
                    return null;
                }
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("name", this.username);

                // Sends a POST to /api/block_user with the name as its only form field. Any
                // exception is caught below and classified instead of being rethrown.
                this.redditClient.execute(this.redditClient.request().post(paramMap)
                        .path("/api/block_user").build());

                DialogUtils.showToast(R.string.user_blocked, 5);
            } catch (final Exception e) {
                this.errorType = ErrorClassifier.classify(e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // skipped is checked first, so a login prompt is not followed by an error dialog or a
            // filter entry.
            if (this.skipped) return;
            if (this.errorType != null) {
                // No ApiError object is kept, so onError receives null and works from the error
                // type alone.
                this.onError(null, errorType);
            } else {

                FeatureFlags.getInstance().addFilter(this.username);

            }
        }

    }

    /**
     * For the pager, it reports a scroll unless the pager rests on page 0 with no offset and dx is
     * not negative, so swipe-back can start only from the first tab. For example, position 0,
     * offset 0 and dx 12 give false, while dx -5 gives true. Any other view is left to
     * ScrollChildChecker.
     */
    private class ScrollInterceptor extends ScrollChildChecker {
        @Override
        public boolean canScroll(View view, int dx, int x, int y) {
            if (view == viewPager) {
                return scrollPosition != 0 || scrollOffset != 0 || dx < 0;
            } else {
                return super.canScroll(view, dx, x, y);
            }

        }
    }

}
