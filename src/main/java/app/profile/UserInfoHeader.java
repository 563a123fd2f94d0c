/*
 * Fills the profile header row held in a UserProfileAdapter.NameViewHolder from a
 * UserProfileLoader. bindView shows the username and wires the friend toggle. When the loader has
 * a subreddit, it also shows its banner, icon, title, public description and subscribe toggle, and
 * hides them otherwise. A friendship change updates ContentStateCache at once, then runs a
 * FriendTask on ContributionActions.executor after cancelling the earlier one. The static
 * bindSubscribeButton keeps the subscribed state in the view's tag and flips it through
 * FeatureFlags on each tap.
 */
package app.profile;

import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.models.Account;
import net.dean.jraw.models.Subreddit;

import app.accounts.AccountManager2;
import app.censor.ThresholdGate;
import app.actions.ContributionActions;
import app.actions.MediaCache;
import app.notify.ContentStateCache;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.PostUtils;
import app.util5.UiHelper;

import org.apache.commons.lang3.StringUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

public class UserInfoHeader {
    String username;
    UserProfileAdapter.NameViewHolder views;
    /**
     * The constructor reads the username from it, so it must be non-null when passed in, even
     * though later checks test it for null.
     */
    UserProfileLoader userInfo;

    /**
     * Holds the latest task so the next change can cancel it through UiHelper.cancelTask.
     */
    UserProfileAdapter.FriendTask friendTask;

    public UserInfoHeader(UserProfileAdapter.NameViewHolder nameViewHolder, UserProfileLoader userInfo) {
        this.views = nameViewHolder;
        this.userInfo = userInfo;
        this.username = userInfo.getUsername();
    }

    private boolean hasUserInfo(){
        return userInfo != null && userInfo.getSubreddit() != null;
    }

    /**
     * The friend button appears only for a logged-in user viewing a loaded account.
     */
    private boolean canShowFriendButton(){
        if(AccountManager2.getInstance().isLoggedIn() && userInfo != null && userInfo.getAccount() != null){
            return true;
        }
        return false;
    }

    /**
     * The cache is written before the task starts, so the hidden state reads as the new value
     * straight away. The cache uses the loader's account and the task uses the argument; both
     * callers pass the same one.
     */
    private void updateFriendship(Account account, boolean friendship){
        ContentStateCache.setUserHidden(userInfo.getAccount(), friendship);
        UiHelper.cancelTask(friendTask);
        friendTask = new UserProfileAdapter.FriendTask(account, friendship);
        friendTask.startOn(ContributionActions.executor);
    }

    public void bindView(){
        views.textView.setText(username);
        final ImageView friendImage = views.friendImage;
        updateFriendButton();
        friendImage.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {

                // A user already marked hidden must confirm before the change is reversed;
                // otherwise a single tap marks them without a dialog. Errors while showing the
                // dialog are swallowed.
                if(ContentStateCache.isUserHidden(userInfo.getAccount())){
                    try {
                        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(friendImage.getContext());
                        builder.content(AppUtils.getFormattedString(R.string.unfriend_dialog_content, username)).positiveText(R.string.yes).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                updateFriendship(userInfo.getAccount(), false);
                            }
                        }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                materialDialog.dismiss();
                            }
                        });
                        UiHelper.showFullscreenDialog(builder.build());
                    }
                    catch (Exception e){

                    }
                }
                else{
                    updateFriendship(userInfo.getAccount(), true);
                }
            }
        });

        // All five views are made visible first. The banner, icon, title and description checks
        // below may then hide them again, and bindSubscribeButton decides the follow view.
        if(hasUserInfo()) {

            views.descriptionText.setVisibility(View.VISIBLE);
            views.bannerImage.setVisibility(View.VISIBLE);
            views.iconImage.setVisibility(View.VISIBLE);
            views.followImage.setVisibility(View.VISIBLE);
            views.titleText.setVisibility(View.VISIBLE);
            Subreddit subreddit = userInfo.getSubreddit();


            loadSubredditIcon();
            // Banner and icon load only when isThresholdReached() holds; otherwise they are GONE.
            if(PostUtils.hasBanner(subreddit) && ThresholdGate.getInstance().isThresholdReached()) {
                views.bannerImage.setVisibility(View.VISIBLE);
                MediaCache.getImageLoader().displayImage(PostUtils.getBannerUrl(subreddit), views.bannerImage);
            } else{
                views.bannerImage.setVisibility(View.GONE);
            }
            if(PostUtils.hasIcon(subreddit) && ThresholdGate.getInstance().isThresholdReached()){
                views.iconImage.setVisibility(View.VISIBLE);
                MediaCache.getImageLoader().displayImage(PostUtils.getCommunityIconUrl(subreddit), views.iconImage);
            } else{
                views.iconImage.setVisibility(View.GONE);
            }

            // Hidden when blank or when it only repeats the username ignoring case. Example: title
            // "Alice" for user "alice" is hidden.
            if(StringUtils.isBlank(subreddit.getTitle())  || StringUtils.equalsIgnoreCase(username, subreddit.getTitle())) {

                views.titleText.setVisibility(View.GONE);

            }
            else{
                views.titleText.setVisibility(View.VISIBLE);
                views.titleText.setText(subreddit.getTitle());
            }
            //show public desc if available

            JsonNode pub = subreddit.getDataNode().get("public_description_html");
            // A missing or JSON-null field gives null, which isBlank treats as empty, so the
            // description is hidden.
            String pubdesc = (pub != null && !pub.isNull()) ? pub.asText() : null;

            if (StringUtils.isBlank(pubdesc)) {
               views.descriptionText.setVisibility(View.GONE);
            } else  {

                    views.descriptionText.setVisibility(View.VISIBLE);
                    views.descriptionText.setTextHtml(pubdesc, HtmlDispaly.CommentType.Comment_Type_Normal);

            }

        }
        else{
            views.descriptionText.setVisibility(View.GONE);
            views.bannerImage.setVisibility(View.GONE);
            views.iconImage.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the follow view's space in the layout.
            views.followImage.setVisibility(View.INVISIBLE);
            views.titleText.setVisibility(View.GONE);
        }
    }


    /**
     * Binds the follow toggle for the profile subreddit from its user_is_subscriber flag, using
     * INVISIBLE (4) when the name cannot be subscribed to. It returns false instead of throwing
     * when binding fails, as when no subreddit is loaded.
     */
    public boolean loadSubredditIcon() {
        boolean isSuccess = false;
        try {
            bindSubscribeButton(views.followImage,userInfo.getSubreddit().getDisplayName(), userInfo.getSubreddit(), 4, false);
            isSuccess = true;
        }
        catch (Exception ex) {
        }
        return isSuccess;
    }

    /**
     * INVISIBLE keeps the button's space. The icon is chosen only when the button can show, with
     * remove_friend for a cached hidden user. Returns false if anything throws.
     */
    public boolean updateFriendButton() {
        boolean isSuccess = false;
        try {
            ImageView friendImage = views.friendImage;

            if(canShowFriendButton()){
                friendImage.setVisibility(View.VISIBLE);
            }
            else{
                friendImage.setVisibility(View.INVISIBLE);
            }
            if(canShowFriendButton()){
                if(ContentStateCache.isUserHidden(userInfo.getAccount())){
                    friendImage.setImageResource(R.drawable.remove_friend);
                }
                else{
                    friendImage.setImageResource(R.drawable.add_friend);
                }
            }
            isSuccess = true;
        }
        catch (Exception ex) {
        }
        return isSuccess;
    }

    /**
     * Binds the subscribe toggle of the subreddit name: a check while subscribed, a plus
     * otherwise, and a tap switches it. A name that cannot be subscribed to gets
     * hiddenVisibility. The first state comes from the account's local list when fromLocalList is
     * set or subreddit is null, else from the subreddit's user_is_subscriber.
     */
    public static void bindSubscribeButton(final ImageView view, final String name, Subreddit subreddit,
                                           int hiddenVisibility, boolean fromLocalList) {
        if (view == null) {
            return;
        }
        if (!app.accounts.FeatureFlags.isSubscribable(name)) {
            view.setVisibility(hiddenVisibility);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // With fromLocalList false and no user_is_subscriber field, path() yields a missing node
        // and asBoolean(false) gives false, so the plus icon shows.
        boolean subscribed = fromLocalList || subreddit == null
                ? app.accounts.FeatureFlags.getInstance().isEnabled(name)
                : subreddit.getDataNode().path("user_is_subscriber").asBoolean(false);
        view.setImageResource(subscribed ? R.drawable.check_circle : R.drawable.plus);
        view.setTag(subscribed);
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The state is read from the tag rather than a captured value, so taps alternate.
                // A tag of true unsubscribes, and false or null subscribes.
                boolean subscribe = !Boolean.TRUE.equals(view.getTag());
                app.accounts.FeatureFlags.setSubscribed(name, subscribe);
                view.setTag(subscribe);
                view.setImageResource(subscribe ? R.drawable.check_circle : R.drawable.plus);
            }
        });
    }
}
