/*
 * Builds and caches the ordered list of sidebar rows that SidebarAdapter shows. A lazily created
 * singleton holds the list. getItems() builds it on first use and returns that same cached
 * instance until clear() or reload() discards it. buildItems() calls one add method per section in
 * a fixed order, and that order is the drawer's top-to-bottom order. Each add method checks login
 * state, preferences, remote config or tutorial flags and appends zero or more rows. Some rows
 * carry Runnable button actions that run later against the current activity.
 */
package app.sidebar2;

import android.app.Activity;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.MyApplication;
import o.o.joey.R;
import app.joey.Billing.BillingManager;
import app.joey.Tutorial.TutorialMaster;

import app.drawer.AccountItem;
import app.drawer.DividerItem;
import app.drawer.DrawerSubitem;
import app.drawer.DrawerTopItem;
import app.drawer.ExpandableDrawerItem;
import app.drawer.NavigationDrawer;
import app.drawer.SubredditEntry;
import app.drawer.SubredditSubItem;
import app.drawer.SwitchItem;
import app.drawer.TutorialItem;

import app.censor.ThresholdGate;
import net.dean.jraw.paginators.OriginalContentType;
import com.google.android.play.core.install.model.AppUpdateType;
import app.prefs.FilterPrefs;
import app.prefs.LeftDrawerPrefs;
import app.update.AppUpdateHelper;
import app.update.ChromeVersionCheck;
import app.util5.AppUtils;
import app.util5.PrefsUtils;
import app.util5.RateDialog;
import app.util5.RemoteConfig;
import app.util5.UiHelper;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class SidebarItemsBuilder {
    /**
     * Holds the cached rows, and null means they are not built yet. During buildItems() every add
     * method appends to this same list.
     */
    private List<AbstractFlexibleItem> items;
    private static SidebarItemsBuilder instance;

    private SidebarItemsBuilder(){

    }

    /**
     * Creates the instance once under the class lock. The cached list itself is not guarded by
     * that lock.
     */
    public static SidebarItemsBuilder getInstance(){
        synchronized (SidebarItemsBuilder.class){
            if(instance == null){
                instance = new SidebarItemsBuilder();
            }
            return instance;
        }
    }

    /**
     * Only drops the cache; the next getItems() rebuilds the list from current state.
     */
    public void clear(){
        items = null;
    }

    /**
     * The call order fixes the row order. Update and tutorial cards come first, then accounts and
     * actions, a canvas-coloured spacer, the collapsible groups, a zero-height spacer and finally
     * subscriptions. Some add methods write to this.items and others to their parameter; here both
     * are the same list.
     */
    private void buildItems(){
        items = new ArrayList<>();
        addChromeUpdateItem(items);
        addUpdateApp(items);
        addTutorials(items);
        addAccounts(items);
        addLoggedOutAccount(items);
        addCopyItem(items);
        addNsfwItem(items);
        addProfile(items);
        addMail(items);
        addChatItem(items);
        addGoToItems(items);
        addReportBug(items);
        addShareJoey(items);
        addBillingItem(items);
        addSettings(items);
        addSpacer(items, null, AppUtils.getColor2(R.integer.color_canvas), null);
        addFavorites(items);
        addFollowing(items);
        addOriginalContent(items);
        addMultireddits(items);
        addSpacer(items, null, null, 0);
        addSubreddits(items);
    }

    /**
     * Offers an add-account row only while nobody is logged in. When a user is logged in,
     * addAccounts puts its own add-account entry under the header instead.
     */
    private void addLoggedOutAccount(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        if(!AccountManager2.getInstance().isLoggedIn()){
            items.add(new NavigationDrawer(NavigationDrawer.NavigationItem.add_account_logged_out));
        }
    }

    private void addPieSwipeTutorial(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        // The card is shown only on API 28 (Pie) and newer.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            return;
        }

        // with a single account the tutorial is marked as done right away
        if(AccountManager2.getInstance().getAccountNames().size() == 1){
            TutorialMaster.getPrefs().markShown("ANDROID_PIE_MEDIA_CARDS_SWIPE_FIX");
        }

        // The card keeps appearing on each rebuild until allShown reports this key as shown.
        if (!TutorialMaster.getPrefs().allShown("ANDROID_PIE_MEDIA_CARDS_SWIPE_FIX")) {
            TutorialItem tutorial = new TutorialItem("ANDROID_PIE_MEDIA_CARDS_SWIPE_FIX",
                    AppUtils.getString2(R.string.important_tutorial_title), AppUtils.getString2(R.string.android_pie_media_cards_swipe_fix), AppUtils.getString2(R.string.got_it), null, false, null, null);
            items.add(tutorial);
        }
    }

    private void addCopyItem(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        // Builds a rate card with no title or content, only a button labelled from RemoteConfig
        // getDaldl. That button opens the rate prompt with getDam3 and getDapat2 on the current
        // activity.
        if(RateDialog.shouldShowRatePrompt()){
            TutorialItem tutorial = new TutorialItem(null, null, null, RemoteConfig.getInstance().getDaldl(), new Runnable() {
                @Override
                public void run() {
                    RateDialog.showRatePrompt(RemoteConfig.getInstance().getDam3(), RemoteConfig.getInstance().getDapat2(), MyApplication.getCurrentActivity());
                }
            }, true, null, null);
            items.add(tutorial);
        }
    }

    /**
     * Each guard hides the chat row: the hidden preference, a blank chat URL, chat being
     * disabled, or no logged-in user.
     */
    private void addChatItem(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        if(LeftDrawerPrefs.getInstance().isHideChat()){
            return;
        }

        if(StringUtils.isBlank(RemoteConfig.getInstance().getChur())){
            return;
        }

        if(!LeftDrawerPrefs.getInstance().isAtLeastMarshmallow()){
            return;
        }

        if(AccountManager2.getInstance().isLoggedIn()){
            items.add(new NavigationDrawer(NavigationDrawer.NavigationItem.chat));
        }

    }

    private void addChromeUpdateItem(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        // Appears only when the browser check says an update is needed. Its button opens the store
        // page for the same browser package that the card text names.
        if(ChromeVersionCheck.isUpdateRequired()){
            Runnable onUpdate = new Runnable() {
                @Override
                public void run() {
                    final Activity activity = MyApplication.getCurrentActivity();
                    String browserPkg = ChromeVersionCheck.getBrowserPackage();
                    UiHelper.openPlayStore(activity, browserPkg);
                }
            };

            TutorialItem tutorial = new TutorialItem(null, AppUtils.getString2(R.string.important_tutorial_title), AppUtils.getFormattedString(R.string.tutorial_update_chrome_content, ChromeVersionCheck.getBrowserPackage()), AppUtils.getString2(R.string.update_literal), onUpdate, true, null, null);
            items.add(tutorial);
        }
    }

    /**
     * color, backgroundColor and height are passed through as given, with null for any left unset.
     * The divider goes to this.items, which is the list buildItems passes in.
     */
    private void addSpacer(List<AbstractFlexibleItem> items, Integer color, Integer backgroundColor, Integer height){
        if(items == null){
            return;
        }

        DividerItem div = new DividerItem(color, backgroundColor, height);
        this.items.add(div);
    }

    private void addFavorites(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        if(!AccountManager2.getInstance().isLoggedIn()){
            return;
        }

        // Favourites are read for the current username, so switching accounts changes this group
        // on the next rebuild.
        List<String> favorites = FeatureFlags.getInstance().getFavorites(AccountManager2.getInstance().getUsername());
        if(favorites == null || favorites.isEmpty()){
            return;
        }

        // The expanded state comes from the stored preference, and each name becomes one sub-item
        // in list order.
        ExpandableDrawerItem exp = new ExpandableDrawerItem(ExpandableDrawerItem.DrawerItemType.favorites, LeftDrawerPrefs.getInstance().isExpandFavorites());
        for(String f : favorites){
            SubredditSubItem sub = new SubredditSubItem(exp, SubredditSubItem.SubItemType.favorite, f, null);
            exp.addSubItem(sub);
        }

        items.add(exp);
    }

    private void addFollowing(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        if(!AccountManager2.getInstance().isLoggedIn()){
            return;
        }

        List<String> users = FeatureFlags.getInstance().getFollowedUsers(AccountManager2.getInstance().getUsername());

        if(users == null || users.isEmpty()){
            return;
        }

        ExpandableDrawerItem exp = new ExpandableDrawerItem(ExpandableDrawerItem.DrawerItemType.following_users, LeftDrawerPrefs.getInstance().isExpandProfiles());
        for(String user : users){
            // replaceOnce rewrites only the first "u_" found anywhere in the name. For example,
            // "u_example" becomes "u/example", and names without it pass through unchanged.
            SubredditSubItem sub = new SubredditSubItem(exp, SubredditSubItem.SubItemType.user, StringUtils.replaceOnce(user, "u_", "u/"), null);
            exp.addSubItem(sub);
        }

        items.add(exp);
    }

    private void addGoToItems(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        // Always added, with four fixed sub-items in this order.
        ExpandableDrawerItem exp = new ExpandableDrawerItem(ExpandableDrawerItem.DrawerItemType.go_to, LeftDrawerPrefs.getInstance().isExpandGoto());
        exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.goto_trackedPosts));
        exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.goto_reading_list));
        exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.goto_user));
        exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.goto_faq));

        items.add(exp);
    }

    private void addJoinBetaTutorial(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        // When isSnsjbt is true the card is suppressed outright.
        if(RemoteConfig.getInstance().isSnsjbt()){
            return;
        }

        // Waits until TutorialMaster reports that a week (7 × oneDayMillis) has elapsed.
        if(!TutorialMaster.isIntervalElapsed(TutorialMaster.oneDayMillis * 7L)){
            return;
        }

        long rateTime = PrefsUtils.getLong("app_rate_prefs", "rate_time", 0L);

        // Needs a positive rate_time or never_time in app_rate_prefs. With both at their default 0
        // the card is skipped, while rate_time 0 with never_time 5 still passes.
        if(rateTime <= 0 && PrefsUtils.getLong("app_rate_prefs", "never_time", 0L) <= 0){
            return;
        }

        // The main button opens the store page for this app's package_name string. The
        // no_thank_you_button label has no action attached.
        if(!TutorialMaster.getPrefs().allShown("JOIN_BETA_TUTORIAL")){
            TutorialItem tutorial = new TutorialItem("JOIN_BETA_TUTORIAL",
                    AppUtils.getString2(R.string.join_beta_tutorial_title),
                    AppUtils.getString2(R.string.join_beta_tutorial_content),
                    AppUtils.getString2(R.string.got_to_market),
                    new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = MyApplication.getCurrentActivity();
                            String id = AppUtils.getString2(R.string.package_name);
                            UiHelper.openPlayStore(activity, id);
                        }
                    },
                    false, AppUtils.getString2(R.string.no_thank_you_button), null);
            items.add(tutorial);
        }
    }

    private void addMail(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        if(!AccountManager2.getInstance().isLoggedIn()){
            return;
        }

        // Always starts collapsed, unlike the groups that read an expand preference.
        ExpandableDrawerItem exp = new ExpandableDrawerItem(ExpandableDrawerItem.DrawerItemType.mail, false);

        exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.mail_compose));
        exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.mail_all));
        exp.addSubItem( new DrawerSubitem(exp, DrawerSubitem.SubitemType.mail_unread));
        exp.addSubItem( new DrawerSubitem(exp, DrawerSubitem.SubitemType.mail_messages));
        exp.addSubItem( new DrawerSubitem(exp, DrawerSubitem.SubitemType.mail_sent));
        exp.addSubItem( new DrawerSubitem(exp, DrawerSubitem.SubitemType.mail_mentions));

        this.items.add(exp);
    }

    /**
     * Needs a logged-in user and a non-empty galnonia list.
     */
    private void addMultireddits(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        if(!AccountManager2.getInstance().isLoggedIn()){
            return;
        }

        // Unlike favourites and followed users, the galnonia names are not looked up by username.
        List<String> multis = FeatureFlags.getInstance().getMultiNames();
        if(multis == null || multis.isEmpty()){
            return;
        }

        ExpandableDrawerItem exp = new ExpandableDrawerItem(ExpandableDrawerItem.DrawerItemType.multireddits, LeftDrawerPrefs.getInstance().isExpandMultireddits());

        if(AccountManager2.getInstance().isLoggedIn()){
            if(!multis.isEmpty()){
                for(String m : multis){
                    SubredditSubItem you = new SubredditSubItem(exp, SubredditSubItem.SubItemType.galnonia, m, null);
                    exp.addSubItem(you);
                }
            } else {
                exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.blank));
            }
        } else {
            exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.blank));
        }

        items.add(exp);
    }

    private void addNsfwItem(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        // The quick NSFW switch row appears only when that filter preference is on.
        if(FilterPrefs.getInstance().isQuickNsfwToggle()){
            SwitchItem nsfwItem = new SwitchItem(SwitchItem.SwitchType.nsfw);
            this.items.add(nsfwItem);
        }
    }

    private void addOriginalContent(List<AbstractFlexibleItem> items){

        // The gate check runs before the null check on items, so ThresholdGate is queried even
        // when items is null.
        if(!ThresholdGate.getInstance().isGateOpen()){
            return;
        }

        if(!AccountManager2.getInstance().isLoggedIn()){
            return;
        }

        if(items == null){
            return;
        }

        if(LeftDrawerPrefs.getInstance().isHideOc()){
            return;
        }

        ExpandableDrawerItem exp = new ExpandableDrawerItem(ExpandableDrawerItem.DrawerItemType.original_content, LeftDrawerPrefs.getInstance().isExpandOc());
        // One entry per OriginalContentType constant, in declaration order, labelled with getLabel().
        for(OriginalContentType c : OriginalContentType.values()){
            // Each sub-item gets the constant's display name plus the constant itself as its last
            // argument.
            SubredditSubItem hot = new SubredditSubItem(exp, SubredditSubItem.SubItemType.oc, c.getDisplayName(), c);
            exp.addSubItem(hot);
        }

        this.items.add(exp);
    }

    /**
     * Unlike the Pie card, this one has no API level check.
     */
    private void addLogOutTutorial(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        // with a single account the tutorial is marked as done right away
        if(AccountManager2.getInstance().getAccountNames().size() == 1){
            TutorialMaster.getPrefs().markShown("ACCOUNT_LOG_OUT_FOR_OC");
        }

        if (!TutorialMaster.getPrefs().allShown("ACCOUNT_LOG_OUT_FOR_OC")) {
            TutorialItem tutorial = new TutorialItem("ACCOUNT_LOG_OUT_FOR_OC", AppUtils.getString2(R.string.important_tutorial_title), AppUtils.getString2(R.string.log_out_for_oc_tutorial_content), AppUtils.getString2(R.string.got_it), null, true, null, null);
            items.add(tutorial);
        }
    }

    private void addProfile(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        if(!AccountManager2.getInstance().isLoggedIn()){
            return;
        }

        // The profile group has five fixed sub-items and takes its expansion from the stored
        // preference.
        ExpandableDrawerItem exp = new ExpandableDrawerItem(ExpandableDrawerItem.DrawerItemType.profile, LeftDrawerPrefs.getInstance().isExpandMyProfile());

        exp.addSubItem( new DrawerSubitem(exp, DrawerSubitem.SubitemType.profile_saved));
        exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.profile_comments));
        exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.profile_submitted));
        exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.profile_upvoted));
        exp.addSubItem(new DrawerSubitem(exp, DrawerSubitem.SubitemType.profile_friendList));

        this.items.add(exp);
    }

    private void addBillingItem(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        // Only a Boolean TRUE entitlement gives the donate row; a null or false value gives
        // remove_ad. showDonate in the adapter later searches for that donate row.
        if(BooleanUtils.isTrue((Boolean) BillingManager.getInstance().getEntitlement().getValue())){
            items.add(new NavigationDrawer(NavigationDrawer.NavigationItem.donate));
        } else {
            items.add(new NavigationDrawer(NavigationDrawer.NavigationItem.remove_ad));
        }
    }

    private void addReportBug(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        if(LeftDrawerPrefs.getInstance().isHideReportBug()){
            return;
        }

        // Report bug needs the row to be unhidden and a user to be logged in.
        if(AccountManager2.getInstance().isLoggedIn()){
            items.add(new NavigationDrawer(NavigationDrawer.NavigationItem.report_bug));
        }
    }

    private void addSettings(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        items.add(new NavigationDrawer(NavigationDrawer.NavigationItem.settings));
    }

    private void addShareJoey(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        items.add(new NavigationDrawer(NavigationDrawer.NavigationItem.share_joey));
    }

    private void addSubreddits(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        SubredditEntry sub = new SubredditEntry();
        // Subscriptions are fetched for getUsername() with no login check. A null list still adds
        // an empty SubredditEntry.
        List<String> subreddits = FeatureFlags.getInstance().getSubscriptions(AccountManager2.getInstance().getUsername());
        if(subreddits != null){
            for(String subreddit : subreddits){
                SubredditSubItem s = new SubredditSubItem(sub, SubredditSubItem.SubItemType.subreddit, subreddit, null);
                sub.addSubItem(s);
            }
        }
        sub.setExpanded(sub.isExpanded());
        items.add(sub);
    }

    private void addAccounts(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        DrawerTopItem top = new DrawerTopItem();

        // When a user is logged in, the add-account entry becomes the first sub-item, ahead of the
        // stored account names.
        if(AccountManager2.getInstance().isLoggedIn()){
            top.addSubItem(new AccountItem(top, AppUtils.getString2(R.string.add_account_logged_in)));
        }

        for(String account : AccountManager2.getInstance().getAccountNames()){
            top.addSubItem(new AccountItem(top, account));
        }

        items.add(top);
    }

    /**
     * Tutorial cards are appended in this order: log-out, Pie swipe, join beta.
     */
    private void addTutorials(List<AbstractFlexibleItem> items){
        addLogOutTutorial(items);
        addPieSwipeTutorial(items);
        addJoinBetaTutorial(items);
    }

    private void addUpdateApp(List<AbstractFlexibleItem> items){
        if(items == null){
            return;
        }

        // Uses a flexible in-app update when that is supported and the app's store page otherwise.
        // The in-app path casts the current activity to AppCompatActivity.
        if(AppUpdateHelper.isUpdateAvailable()){
            Runnable onUpdate = new Runnable() {
                @Override
                public void run() {
                    if(AppUpdateHelper.isInAppUpdateSupported()){
                        new AppUpdateHelper((AppCompatActivity) MyApplication.getCurrentActivity()).startUpdate(AppUpdateType.FLEXIBLE, true);
                    } else {
                        UiHelper.openPlayStoreForApp(MyApplication.getCurrentActivity());
                    }

                }
            };

            TutorialItem tutorial = new TutorialItem(null, null, null, AppUtils.getString2(R.string.update_app), onUpdate, true, null, null);
            items.add(tutorial);
        }
    }

    /**
     * Returns the cached list itself, so a change made by one caller is seen by later callers
     * until the next rebuild.
     */
    public List<AbstractFlexibleItem> getItems(){
        if(items == null){
            buildItems();
        }
        return items;
    }

    /**
     * Same as clear() followed by getItems(): always a fresh list built from current state.
     */
    public List<AbstractFlexibleItem> reload(){
        clear();
        return getItems();
    }

}
