/*
 * Fills a ProfileAdapter.UserInfoHolder from ProfileData: the user name as title, a friend toggle
 * icon, and, when the data carries a subreddit, its banner, icon, title, public description and
 * subscribe button. bind sets up the whole holder and must run after construction. Friend state is
 * read from and written to ContentStateCache, and the remote change runs as a
 * ProfileAdapter.FriendToggleTask on ContributionActions.executor. Only the latest toggle task is
 * kept, and a new toggle asks DialogUtils to cancel the earlier one.
 */
package app.sidebar;

import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.models.Account;
import net.dean.jraw.models.Subreddit;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

import app.actions.ContributionActions;
import app.actions.MediaCache;
import app.core.DialogUtils;
import app.core.MediaUtils;
import app.core.DialogUtils2;
import app.notify.ContentStateCache;
import app.censor.ThresholdGate;
import app.accounts.AccountManager2;
import app.profile.UserInfoHeader;
import app.ui3.ClickListener;

public class SubredditSidebar {
    ProfileAdapter.UserInfoHolder holder;
    ProfileData info;
    /**
     * Holds the latest toggle task so the next toggle can cancel it.
     */
    ProfileAdapter.FriendToggleTask friendTask;
    String userName;

    public SubredditSidebar(ProfileAdapter.UserInfoHolder holder, ProfileData info){
        this.holder = holder;
        this.info = info;
        // info must be non-null here, as getUsername is called on it.
        this.userName = info.getUsername();
    }

    public void bind() {
        final ProfileAdapter.UserInfoHolder userHolder = holder;
        final Subreddit subreddit;

        userHolder.titleView.setText(userName);
        updateFriendIcon();
        // Hidden state is read when the icon is clicked, not when bind runs.
        userHolder.friendIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // removing a friend needs confirmation, adding does not
                if (ContentStateCache.isUserHidden(info.getAccount())) {
                    try {
                        com.afollestad.materialdialogs.MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(holder.friendIcon.getContext());
                        dialogBuilder.content(DialogUtils2.formatString(R.string.unfriend_dialog_content, userName))
                                .positiveText(R.string.yes)
                                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                        updateFriend(info.getAccount(), false);
                                    }
                                })
                                .negativeText(R.string.cancel)
                                .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                        // An exception while building or showing the dialog is swallowed, so the
                        // click then has no effect.
                        DialogUtils.showDialog(dialogBuilder.build());
                    } catch (Exception e) {
                    }
                } else {
                    updateFriend(info.getAccount(), true);
                }
            }
        });

        if (this.hasSubreddit()) {
            // All subreddit views are shown first; the checks below hide those with no data.
            userHolder.descriptionView.setVisibility(View.VISIBLE);
            userHolder.bannerImage.setVisibility(View.VISIBLE);
            userHolder.iconImage.setVisibility(View.VISIBLE);
            userHolder.followIcon.setVisibility(View.VISIBLE);
            userHolder.displayNameView.setVisibility(View.VISIBLE);

            subreddit = info.getSubreddit();
            // Binds the subscribe button on followIcon; the boolean result is ignored here.
            loadSubredditIcon();

            // An image needs both a URL and ThresholdGate reached.
            if (MediaUtils.hasBanner(subreddit) && ThresholdGate.getInstance().isThresholdReached()) {
                // Both conditions must hold, so a subreddit with a banner still gets GONE while
                // ThresholdGate is not reached.
                userHolder.bannerImage.setVisibility(View.VISIBLE);
                MediaCache.getImageLoader().displayImage(MediaUtils.getBannerUrl(subreddit), userHolder.bannerImage);
            }
            else {
                userHolder.bannerImage.setVisibility(View.GONE);
            }

            if (MediaUtils.hasIcon(subreddit) && ThresholdGate.getInstance().isThresholdReached()) {
                userHolder.iconImage.setVisibility(View.VISIBLE);
                MediaCache.getImageLoader().displayImage(MediaUtils.getIconUrl(subreddit), userHolder.iconImage);
            }
            else {
                userHolder.iconImage.setVisibility(View.GONE);
            }

            // only shown when it differs from the user name
            if (!org.apache.commons.lang3.StringUtils.isBlank(subreddit.getTitle()) && !org.apache.commons.lang3.StringUtils.equalsIgnoreCase(userName, subreddit.getTitle())) {
                // Reached for a title like "Cat Photos" with user name "cats"; a title "CATS"
                // would take the else branch, since case is ignored.
                userHolder.displayNameView.setVisibility(View.VISIBLE);
                userHolder.displayNameView.setText(subreddit.getTitle());
            }
            else {
                userHolder.displayNameView.setVisibility(View.GONE);
            }

            // The raw JSON field is read; a missing key or a JSON null both give a null descHtml,
            // which hides the description.
            JsonNode publicDesc = subreddit.getDataNode().get("public_description_html");
            String descHtml = publicDesc == null || publicDesc.isNull() ? null : publicDesc.asText();

            if (org.apache.commons.lang3.StringUtils.isBlank(descHtml)) {
                userHolder.descriptionView.setVisibility(View.GONE);
            }
            else {
                userHolder.descriptionView.setVisibility(View.VISIBLE);
                userHolder.descriptionView.setTextHtml(descHtml, HtmlDispaly.CommentType.Comment_Type_Normal);
            }
        }
        else {
            userHolder.descriptionView.setVisibility(View.GONE);
            userHolder.bannerImage.setVisibility(View.GONE);
            userHolder.iconImage.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the follow icon's space in the layout.
            userHolder.followIcon.setVisibility(View.INVISIBLE);
            userHolder.displayNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when binding throws, which includes a null subreddit in info.
     */
    public boolean loadSubredditIcon() {
        try {
            UserInfoHeader.bindSubscribeButton(holder.followIcon, info.getSubreddit().getDisplayName(), info.getSubreddit(), 4, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false if any step throws, for example when the holder has no friendIcon; the icon
     * then keeps its old state.
     */
    public boolean updateFriendIcon() {
        try {
            final ImageView friendButton = holder.friendIcon;

            if (canToggleFriend()) {
                friendButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so the header layout does not shift for
                // logged-out users.
                friendButton.setVisibility(View.INVISIBLE);
            }

            if (canToggleFriend()) {
                // Hidden state true shows remove_friend, false shows add_friend.
                if (ContentStateCache.isUserHidden(info.getAccount())) {
                    friendButton.setImageResource(R.drawable.remove_friend);
                } else {
                    friendButton.setImageResource(R.drawable.add_friend);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasSubreddit() {
        return info != null && info.getSubreddit() != null;
    }

    private boolean canToggleFriend() {
        // Needs a logged-in account and ProfileData with an account.
        return AccountManager2.getInstance().isLoggedIn() && info != null && info.getAccount() != null;
    }

    private void updateFriend(Account account, boolean newValue) {
        // The cache is written before the task starts, so a later updateFriendIcon shows the new
        // state before the task completes.
        ContentStateCache.setUserHidden(info.getAccount(), newValue);
        toggleFriend(account, newValue);
    }

    private void toggleFriend(Account account, boolean newValue) {
        DialogUtils.cancelTask(friendTask);
        friendTask = new ProfileAdapter.FriendToggleTask(account, newValue);
        friendTask.startOn(ContributionActions.executor);
    }
}
