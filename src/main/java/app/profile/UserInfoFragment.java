/*
 * Shows one user's profile as a page of a larger screen. onCreate reads the username from the
 * arguments. onCreateView builds the list, a UserProfileLoader and its adapter, then starts a
 * forced reload with this fragment as the loader's listener. The load callbacks drive the refresh
 * spinner and the action bar title and subtitle. When data arrives they also raise warning dialogs
 * for NSFW, inappropriate, blocked or filtered profiles, each kept from repeating by AtomicBoolean
 * pairs held in fields. A menu item edits a per-username tag in UserTags, and the floating button
 * opens a reply screen addressed to the user.
 */
package app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.censor.ThresholdGate;
import app.comments2.ContentListing;
import app.fab.BaseFabController;
import app.filter4.SubmissionFilter;
import java.util.concurrent.atomic.AtomicBoolean;
import app.holder.TextHolder;
import app.holder.TitleHolder;
import app.link.LinkOpener;
import app.theme.ThemeTinter;
import app.ui3.ClickListener;
import app.usertag.UserTags;
import app.util5.AppUtils;
import app.util5.EventBusHelper;
import app.util5.RateDialog;
import app.util5.ResourceUtils;
import app.util5.UiHelper;

import theme.ThemeCache;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.github.clans.fab.FloatingActionButton;

import net.dean.jraw.models.Subreddit;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.Activities.HomeActivity;
import o.o.joey.Activities.ReplyActivity;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.MyApplication;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class UserInfoFragment extends androidx.fragment.app.VisibleFragment implements ContentListing.LoadingListener {


    /**
     * Set by readArguments from the "username" argument, or to an empty string when that key is
     * absent; it stays null when the fragment has no arguments at all.
     */
    String username;

    /**
     * This instance gets username and getActivity() as they are at field initialisation, before
     * onCreate runs. onCreateView replaces it with one built after readArguments, and setupAndLoad
     * attaches the listener to that replacement.
     */
    UserProfileLoader loader = new UserProfileLoader(username, getActivity());

    /** The RecyclerView used to implement the list */
    RecyclerView recyclerView;

    /**
     * Assigned in onCreateView. The load callbacks post to it, so they rely on the view having
     * been created.
     */
    SwipeRefreshLayout swipeRefresh;

    /** The object controlling the RecyclerView */
    RecyclerView.LayoutManager layoutManager;

    /** The adapter used to populate the recycler view */
    UserProfileAdapter adapter;

    /**
     * Looked up on the host activity's layout rather than this fragment's view, so its visibility
     * is set again in onCreate, in onShown and while scrolling.
     */
    private FloatingActionButton fab;

    /**
     * Runs from onCreate, so username is set before onCreateView builds the loader from it.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if(args == null){
            return;
        }
        username = args.getString("username", "");
    }

    /**
     * Opens an input dialog prefilled with the current tag. OK stores the text through
     * UserTags.setTag, and the Remove button is offered only when a tag already exists. inputRange
     * colours the 0..50 counter with the theme accent, and the watcher below enforces that same
     * cap by toggling the OK button.
     */
    private void showUserTagDialog(){
        MaterialDialog.Builder builder =  AppUtils.createStyledDialogBuilder(getContext())
                .title(R.string.user_tag_dialog_title)
                .inputRange(0, 50, ThemeCache.getThemeForContext(getContext()).getAccentColor())
                .alwaysCallInputCallback()
                .input(AppUtils.getString2(R.string.user_tag_hint), UserTags.getInstance().getTagText(username), true, new MaterialDialog.InputCallback() {
                    // Left empty because the entered text is read from the EditText inside
                    // onPositive instead.
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                    }
                })
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        String newTag = materialDialog.getInputEditText().getText().toString();
                        UserTags.getInstance().setTag(username, newTag);
                    }
                })
                .negativeText(R.string.cancel);

        if(UserTags.getInstance().hasTag(username)){
            builder.neutralText(R.string.remove_user_tag)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            UserTags.getInstance().removeTag(username);
                        }
                    });
        }

        final MaterialDialog dialog = builder.build();
        // The watcher is attached to the built dialog's EditText, and afterTextChanged reads the
        // positive button from that same dialog instance.
        final EditText input = dialog.getInputEditText();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Worked case: "friend" has 6 characters and no break, so OK is enabled. "a\nb"
                // contains "\n" and disables it, as does any text of 51 characters.
                View positive = dialog.getActionButton(DialogAction.POSITIVE);
                String corpus = input.getText().toString();
                // The positive button is disabled while StringUtils.g finds any of the line-break
                // sequences or StringUtils.length(corpus) exceeds 50. This is re-checked after every
                // edit.
                if(StringUtils.containsAny(corpus, "\n", "\r", "\r\n") || StringUtils.length(corpus) > 50){
                    positive.setEnabled(false);
                }
                else{
                    positive.setEnabled(true);
                }
            }
        });

        UiHelper.showFullscreenDialog(dialog);
    }


    /**
     * Places a blank line after body, then the additional description with its markup parsed and
     * wrapped in two small tags, so it renders two size steps below the body. Both adult warning
     * dialogs use it.
     */
    private static SpannableStringBuilder buildWarningText(CharSequence body){
        String link = AppUtils.getString2(R.string._18plus_desc_additional_direct_opening);
        SpannableStringBuilder support = new SpannableStringBuilder(Html.fromHtml("<small><small>" + link + "</small></small>"));
        final SpannableStringBuilder spb = new SpannableStringBuilder(body);
        spb.append("\n\n");
        spb.append(support);
        return spb;
    }

    /**
     * The listener is attached before reload(true) so this fragment receives onLoadStarted and
     * onLoadFinished. The title bar is refreshed here only when shownPage holds; onShown covers
     * the other case.
     */
    private void setupAndLoad() {
        attachLoader();
        if(shownPage) {
            updateActionBarSubtitle();
        }
        loader.reload(true);
    }
    private void attachLoader() {
        loader.setListener(this);
    }


    /**
     * adultTask is set as soon as a dialog is attempted and makes later calls return early.
     * adultShownTask is set only when Continue is pressed, and onLoadFinished then stops asking.
     * Neither is cleared here, so one fragment instance attempts the adult warning at most once.
     */
    AtomicBoolean adultTask = new AtomicBoolean(false);
    AtomicBoolean adultShownTask = new AtomicBoolean(false);
    /**
     * Returns without a dialog when context is null, when refreshGate() returns true, or when
     * taskGuard is already set; otherwise it sets taskGuard first. Continue dismisses, sets
     * shownGuard and runs onContinue. "No thank you" finishes the activity and then runs onExit.
     * When RateDialog.isNoFapEnabled() holds, a pre-warning is shown first: its Continue opens the
     * main dialog, its negative exits, and its neutral finishes the task before opening a
     * community. Any exception while building or showing is swallowed, and taskGuard stays set.
     */
    public static void showAdultWarning(final AtomicBoolean taskGuard, final AtomicBoolean shownGuard, Context context, final Activity activity, final Runnable onContinue, final Runnable onExit){
        if(context == null){
            return;
        }
        if(ThresholdGate.getInstance().refreshGate()){
            return;
        }

        if(taskGuard != null && taskGuard.get() ){
            return;
        }
        if(taskGuard != null) {
            taskGuard.set(true);
        }

        // One exit path shared by the main dialog's neutral button and the pre-warning's negative
        // button, so both finish the activity before running onExit, and each does so only when it
        // is non-null.
        final Runnable exitRunnable = new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.finish();
                }
                if (onExit != null) {
                    onExit.run();
                }
            }
        };
        CharSequence line1 = Html.fromHtml(AppUtils.getString2(R.string._18plus_desc_direct_opening));
        final SpannableStringBuilder spb = buildWarningText(line1);
        try {
            // Kept final and unbuilt so the pre-warning's Continue can build it later.
            // cancelable(false) leaves the buttons as the only way to close it.
            final MaterialDialog.Builder dialogBuilder = AppUtils.createStyledDialogBuilder(context)
                    .title(R.string._18plus_title_direct_opening)
                    .content(spb)
                    .cancelable(false)
                    .positiveText(R.string.continue_button)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                            if (shownGuard != null) {
                                shownGuard.set(true);
                            }
                            if (onContinue != null) {
                                onContinue.run();
                            }
                        }
                    })
                    .neutralText(R.string.no_thank_you_button)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            exitRunnable.run();
                        }
                    });
            if (RateDialog.isNoFapEnabled()) {
                final SpannableStringBuilder spb2  = buildWarningText(AppUtils.getString2(R.string.nf_warning));
                MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context)
                        .content(spb2)
                        .positiveText(R.string.continue_literal)
                        .negativeText(R.string.no_thank_you_button)
                        .cancelable(false)
                        .neutralText(R.string.goto_nofap)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                                // The main dialog is built only here, so getting past the
                                // pre-warning still needs a second confirmation.
                                UiHelper.showDimmedDialog(dialogBuilder.build());


                            }
                        }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                                UiHelper.finishTaskAndRun(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After the task is finished, the current activity decides
                                        // the route. A HomeActivity receives a TitleHolder on the
                                        // event bus, any other activity opens the URL, and nothing
                                        // happens when there is no current activity.
                                        Activity currentActivity = MyApplication.getCurrentActivity();
                                        if (currentActivity instanceof HomeActivity) {
                                            TitleHolder holder = new TitleHolder(AppUtils.getString2(R.string.nf_sub_name));
                                            EventBus.getDefault().post(holder);
                                        } else if(currentActivity != null) {
                                            LinkOpener.openUrl(currentActivity, AppUtils.getString2(R.string.nf_url));
                                        }
                                    }
                                });
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                exitRunnable.run();
                            }
                        });
                UiHelper.showDimmedDialog(builder.build());
            } else {
                UiHelper.showDimmedDialog(dialogBuilder.build());
            }
        }
        catch (Exception e){
        }
    }

    //blocked user filter check
    AtomicBoolean blockedTask = new AtomicBoolean(false);
    /**
     * Same roles as adultTask and adultShownTask, for the blocked or filtered warning.
     */
    AtomicBoolean blockedShownTask = new AtomicBoolean(false);
    /**
     * Follows the same guard and exit pattern as showAdultWarning, without the gate check or the
     * pre-warning. Exceptions while showing are swallowed as well.
     */
    public static void showBlockedUserWarning(final AtomicBoolean taskGuard, final AtomicBoolean shownGuard, Context context, final Activity activity, final Runnable onContinue, final Runnable onExit, final boolean isBlocked){
        if(context == null){
            return;
        }

        if(taskGuard != null && taskGuard.get() ){
            return;
        }
        if(taskGuard != null) {
            taskGuard.set(true);
        }

        final Runnable exitRunnable = new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.finish();
                }
                if (onExit != null) {
                    onExit.run();
                }
            }
        };

        // Example: isBlocked true puts the blocked wording into blocked_user_content; false puts
        // the filtered-out wording there.
        String content = isBlocked ? AppUtils.getString2(R.string.blocked_literal) : AppUtils.getString2(R.string.filtered_out_literal);
        String line1 = AppUtils.getFormattedString(R.string.blocked_user_content, content);
        try {
            MaterialDialog.Builder builder = (AppUtils.createStyledDialogBuilder(context)
                    .title(R.string.confirm_action)
                    .content(line1)
                    .cancelable(false)
                    .positiveText(R.string.continue_button)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                            if (shownGuard != null) {
                                shownGuard.set(true);
                            }
                            if (onContinue != null) {
                                onContinue.run();
                            }
                        }
                    })
                    .neutralText(R.string.no_thank_you_button)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            exitRunnable.run();
                        }
                    }));

               UiHelper.showDimmedDialog(builder.build());

        }
        catch (Exception e){
        }
    }

    /**
     * Has no guard flags, so every call shows a new dialog. It cannot be cancelled, and Close, its
     * only button, finishes the activity when one is given.
     */
    public static void showInappropriateWarning(Context context, final Activity activity){
        if(context == null){
            return;
        }

        final MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
        builder.content(R.string.inappropriate_content)
                .cancelable(false)
                .positiveText(R.string.close)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        if(activity != null) {
                            activity.finish();
                        }
                    }
                });
        UiHelper.showDimmedDialog(builder.build());
    }

    /**
     * Returns early unless the activity is an AppCompatActivity with an action bar. The subtitle
     * shows the user tag in double small tags, cleared when the tag is blank. The title
     * is the username.
     */
    private void updateActionBarSubtitle(){
        FragmentActivity activity = getActivity();
        if(activity == null || !(activity instanceof AppCompatActivity) || ((AppCompatActivity) activity).getSupportActionBar() == null){
            return;
        }
        AppCompatActivity appCompatActivity = ((AppCompatActivity) activity);
        String tag = UserTags.getInstance().getTagText(username);
        if(!StringUtils.isBlank(tag)){
            appCompatActivity.getSupportActionBar().setSubtitle(Html.fromHtml("<small><small>" + tag + "</small></small>"));
        }
        else{
            appCompatActivity.getSupportActionBar().setSubtitle(null);
        }
        appCompatActivity.getSupportActionBar().setTitle(username);
    }



    @Override
    protected void onShown() {
        // Because the floating button belongs to the activity, it is set again each time this page
        // is shown. It appears when SortUtils.isNotCurrentUser(username) holds and is hidden
        // otherwise, in both cases without animation.
        super.onShown();

        if (fab != null) {
            if (SortUtils.isNotCurrentUser(username)) {
                fab.show(false);
            } else {
                fab.hide(false);
            }
        }
        updateActionBarSubtitle();

    }
    @Override
    public void setNsfwContent(boolean visible) {
        // Returns when hasNsfwContent() already equals visible, so setEinsfwFlag is not re-applied.
        if(hasNsfwContent() == visible){
            return;
        }
        super.setNsfwContent(visible);
        // Only a BaseActivity host is told; any other host keeps just the state stored by super.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setEinsfwFlag(visible);
        }
    }

    //region listener callbacks
    @Override
    public void onLoadStarted() {
        // Posting queues setRefreshing on the view's UI thread, whichever thread the loader calls
        // back from.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
        if(shownPage) {
            updateActionBarSubtitle();
        }

        // When isNsfw() holds: setNsfwContent(true) runs, logged-out users get the adult warning until they
        // continue, and refreshGate() true brings the inappropriate dialog. In that last case
        // showAdultWarning returns early, so only the inappropriate dialog appears.
        if(loader != null && loader.getSubreddit() != null){
            final Subreddit subreddit = loader.getSubreddit();
            if(BooleanUtils.isTrue(subreddit.isNsfw())){
                setNsfwContent(true);
            }


            // Skipped once Continue was pressed. An earlier attempt is also stopped inside
            // showAdultWarning by adultTask.
            if(BooleanUtils.isTrue(subreddit.isNsfw()) && !AppUtils.isLoggedIn() && !BooleanUtils.isTrue(adultShownTask.get())) {

                showAdultWarning(adultTask, adultShownTask, getContext(), getActivity(), null, null);

            }

            if(BooleanUtils.isTrue(subreddit.isNsfw()) && ThresholdGate.getInstance().refreshGate()){
                showInappropriateWarning(getContext(), getActivity());
            }
        }




        // A missing, null or false is_blocked field counts as not blocked. Example: field missing
        // and the username not filtered gives no dialog. Field missing but the username filtered
        // gives the dialog with the filtered-out wording.
        boolean isBlocked = loader != null && loader.getAccount() != null && BooleanUtils.isTrue(loader.getAccount().data("is_blocked", Boolean.class));

        boolean isFiltered = SubmissionFilter.isFilteredSubreddit(username);

        if( (isBlocked || isFiltered) && !BooleanUtils.isTrue(blockedShownTask.get())){
            showBlockedUserWarning(blockedTask, blockedShownTask, getContext(), getActivity(), null, null, isBlocked);
        }

    }
    //endregion

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity's layout must contain R.id.fab.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setShowAnimation(AnimationUtils.loadAnimation(fab.getContext(), R.anim.show_from_bottom));
        fab.setHideAnimation(AnimationUtils.loadAnimation(fab.getContext(), R.anim.hide_to_bottom));
        ThemeTinter.tintFab(fab);
        this.fab.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                        // The reply screen opens only through
                        // BaseFabController.runAfterContentPolicy. Its intent carries
                        // extra_message set to true and the profile's username.
                        BaseFabController.runAfterContentPolicy(new Runnable() {
                            @Override
                            public void run()           {
                                Context context = v.getContext();
                                Intent replyIntent = new Intent(context, ReplyActivity.class);
                                replyIntent.putExtra("extra_message",true);
                                replyIntent.putExtra("extra_username", username);
                                context.startActivity(replyIntent);
                            }
                        });
            }
        });

        if (this.fab != null) {

            if (SortUtils.isNotCurrentUser(username)) {
                this.fab.show(false);
            } else {
                this.fab.hide(false);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu makes the menu callbacks below run for this fragment. readArguments
        // runs here so username is ready before onCreateView.
        setHasOptionsMenu(true);
        readArguments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The presence check stops a second user_tag item from being added when the menu already
        // holds one.
        if(menu.findItem(R.id.user_tag) == null) {
            MenuItem tag = menu.add(0, R.id.user_tag, 0, R.string.menu_user_tag).setIcon(R.drawable.tag_outline);
            tag.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.userinfo_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);


        //swipe refresh layout
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh forces a reload on the same loader; the spinner then follows the
                // listener callbacks.
                loader.reload(true);
            }
        });
        AppUtils.applyRefreshColors(swipeRefresh);




        //set up the recyclerView
        layoutManager = new LinearLayoutManagerWrapper(container.getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the button with animation, and scrolling up shows it only
                // for other users. A zero dy changes nothing.
                if (dy > 0) {
                    //user is scrolling down, hide the fab
                    if (fab != null) {
                        fab.hide(true);
                    }
                } else if (dy < 0) {
                    if (fab != null) {
                        if (SortUtils.isNotCurrentUser(username)) {
                            fab.show(true);
                        }
                    }
                }
            }
        });

        // Built after readArguments, so it carries the real username. The adapter below shares
        // this same loader.
        loader = new UserProfileLoader(username, getActivity());

        adapter = new UserProfileAdapter(getContext(), loader);

        recyclerView.setAdapter(adapter);

        // Runs last so the adapter is already attached when loading begins.
        setupAndLoad();

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter != null){
            // The adapter's bus registration ends here, while this fragment's own registration
            // ends in onPause.
            adapter.unregisterBus();
        }
    }

    //needed for title bar updates
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TextHolder tag) {
        // Matching ignores case, so an event for "Alice" refreshes a page for "alice".
        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which redraws the tag icon, and the
        // subtitle is refreshed as well.
        if (StringUtils.equalsIgnoreCase(tag.getText(), username)) {
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
            updateActionBarSubtitle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Handled here only when isSeenByUser() holds. Otherwise the item goes to super.
        if(menuItem.getItemId() == R.id.user_tag && isSeenByUser()){
            showUserTagDialog();
            return true;

        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        // Paired with registerSafely in onResume, so tag events are handled only while the
        // fragment is resumed.
        EventBusHelper.unregisterSafely(this);

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The sort item is not added by this fragment; it is hidden on every preparation. The tag
        // icon is filled when a tag exists and outlined otherwise, tinted with the theme tint
        // colour. When no drawable is returned, the icon set earlier stays.
        menu.findItem(R.id.sort).setVisible(false);
        MenuItem tagItem = menu.findItem(R.id.user_tag);
        Drawable drawable;
        if(UserTags.getInstance().hasTag(username)){
            drawable = ResourceUtils.getDrawable(getContext(), R.drawable.tag);
        }
        else{
            drawable = ResourceUtils.getDrawable(getContext(), R.drawable.tag_outline);
        }
        if(drawable != null) {
            tagItem.setIcon(ResourceUtils.tintDrawable(drawable, ThemeCache.getThemeForContext(getContext()).getTintColor()));
        }
     }
    @Override
    public void onResume() {
        super.onResume();


        //register
        EventBusHelper.registerSafely(this);
    }


}
