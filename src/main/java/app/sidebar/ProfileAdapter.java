/*
 * Shows a user profile as a RecyclerView list driven by a ProfileData, which it links back to
 * itself on construction so that loads can refresh it. Row 0 is the user header, bound through
 * SubredditSidebar. Until the account loads, row 1 shows a spinner, or an error row once
 * setLoadError is called. After loading, the list shows rows for karma and account age and one row
 * per trophy. The adapter joins the event bus when built and handles user-icon and friend-status
 * events, either by asking the sidebar to update in place or by rebinding row 0. FriendToggleTask
 * adds or removes a friend in the background and reports the outcome by toast.
 */
package app.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.MediaCache;
import api.ApiError;
import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.ResourceUtils;
import app.util5.RetryableAsyncTask;
import app.util5.TimeUtils;
import app.util5.FontCache;
import app.comments2.ErrorStateBinder;
import app.comments2.ErrorViewHolder;
import app.notify.ContentStateCache;
import app.holder.ProfileChangedEvent;
import app.holder.TextFlagPair;
import app.accounts.FeatureFlags;
import styling.ViewStyler;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.Account;
import net.dean.jraw.models.Trophy;

import o.o.joey.ConfigViews.CTextView;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import org.apache.commons.lang3.StringUtils;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    Context context;
    ProfileData data;
    String username;
    /**
     * Set on each bind of row 0 and replaced on every rebind; stays null until the header has been
     * bound once, and the event handlers then fall back to notifyItemChanged(0).
     */
    SubredditSidebar sidebar;

    /**
     * Links the data to this adapter first, since ProfileData's reset and load task call back into
     * it; the bus registration here means the owner must call unregister when the list is
     * discarded so events stop arriving.
     */
    public ProfileAdapter(Context context, ProfileData data)
    {
        this.context = context;
        this.data = data;
        data.setAdapter(this);
        username = data.getUsername();
        register();

    }

    private void bindUserInfo(UserInfoHolder userinfoHolder, int position)
    {
        // A new sidebar per bind, so events act on the holder most recently bound to row 0.
        this.sidebar = new SubredditSidebar(userinfoHolder, data);
        sidebar.bind();
    }

    private void register()
    {
        EventBusHelper.registerSafely(this);
    }

    public void unregister()
    {
        EventBusHelper.unregisterSafely(this);
    }

    /**
     * Null during a normal load; a non-null value turns row 1 from the spinner type into the error
     * type.
     */
    ErrorClassifier.ErrorType loadError;

    public void clearLoadError()
    {
        loadError = null;
    }

    @Override
    public int getItemCount()
    {
        // With no account only the header and the spinner-or-error row exist.
        if (data.getAccount() == null)
        {
            return 2;
        }
        // Header, karma and info rows plus one per trophy: 4 trophies give 7 rows, with trophies
        // at positions 3 to 6.
        return 3 + data.getTrophyCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return 0; // user info
        }
        if (position == 1)
        {
            // Position 1 is the karma row only once the account is loaded; before that it is 99
            // (spinner) while loadError is null and 100 (error) otherwise.
            if (data.getAccount() == null)
            {
                if (loadError == null) { return 99; }
                return 100;
            }
            return 1; // karma
        }
        if (position == 2)
        {
            return 2; // general info
        }
        // Every position from 3 on is a trophy; onBindViewHolder maps it to trophy index position
        // - 3.
        return 3; // trophies
    }

    public void setLoadError(ErrorClassifier.ErrorType error)
    {
        loadError = error;
        // The full refresh is what switches row 1 from spinner to error view, since that row's
        // view type depends on loadError.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Typed holders are tested by class first; the karma and info rows use anonymous holders,
        // so they are told apart by view type, and the spinner and blank holders match no branch
        // and get nothing bound.
        if (holder instanceof UserInfoHolder)
        {
            UserInfoHolder userinfoHolder = (UserInfoHolder) holder;
            bindUserInfo(userinfoHolder, position);
        }
        else if (holder instanceof TrophyHolder)
        {
            TrophyHolder trophyHolder = (TrophyHolder) holder;
            // Position 5 reads trophy index 2; getTrophy returns null when the list is gone or
            // shorter than the count the layout used, and that row is then hidden.
            Trophy trophy = this.data.getTrophy(position - 3);
            if (trophy == null)
            {
                trophyHolder.itemView.setVisibility(View.GONE);
            }
            else
            {
                // Visibility is set in both branches because a recycled holder keeps whatever an
                // earlier trophy left.
                trophyHolder.itemView.setVisibility(View.VISIBLE);
                String trophyImageUrl = trophy.getIcon70();
                MediaCache.getImageLoader().displayImage(trophyImageUrl, trophyHolder.trophyImage);
                // line1
                String line1 = trophy.getFullName();
                trophyHolder.line1View.setText(line1);
                // line2
                String line2 = trophy.getDescription();
                // A null, empty or whitespace-only description hides the second line instead of
                // leaving an empty gap.
                if (StringUtils.isBlank(line2))
                {
                    trophyHolder.line2View.setVisibility(View.GONE);
                }
                else
                {
                    trophyHolder.line2View.setVisibility(View.VISIBLE);
                    trophyHolder.line2View.setText(line2);
                }
            }
        }
        else if (holder instanceof ErrorViewHolder)
        {
            ErrorViewHolder errorViewHolder = (ErrorViewHolder) holder;
            // ProfileData is passed as the source of the error state; it implements ErrorHandler
            // and reports the last load's error type.
            ErrorStateBinder.bindError(errorViewHolder, data);
        }
        else if (holder.getItemViewType() == 1)
        {
            Account a = data.getAccount();
            if (a != null)
            {
                TextView postKarmaView = (TextView) holder.itemView.findViewById(R.id.PostKarma);
                TextView commentKarmaView = (TextView) holder.itemView.findViewById(R.id.CommentKarma);
                // Either karma value may be null and then shows as N/A; when the account has been
                // cleared nothing is written and the views keep their earlier text.
                postKarmaView.setText(a.getLinkKarma() == null ? "N/A" : a.getLinkKarma().toString());
                commentKarmaView.setText(a.getCommentKarma() == null ? "N/A" : a.getCommentKarma().toString());
            }
        }
        else if (holder.getItemViewType() == 2)
        {
            Account a = data.getAccount();
            if (a != null)
            {
                TextView infoTextView = (TextView) holder.itemView.findViewById(R.id.infoTextView);
                Context context = holder.itemView.getContext();
                // The account's creation time becomes a relative duration inserted into the
                // profile_info_reddit_for text.
                infoTextView.setText(context.getString(R.string.profile_info_reddit_for,
                        TimeUtils.getRelativeTimeLong(context, a.getCreated().getTime())));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder h;
        // The karma and info rows are filled here, when the holder is created, and again in
        // onBindViewHolder from the current account.
        if (99 == viewType)
        {
            View layout = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.loading_spinner, parent, false);
            // The loading row's progress bar is styled once, when the holder is created, since
            // nothing is bound to it later.
            ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            ViewStyler.styleProgressBar(progressBar);
            h = new RecyclerView.ViewHolder(layout){};
        }
        else if (101 == viewType)
        {
            // Type 101 gets an empty View with nothing to bind.
            View layout = new View(parent.getContext());
            h = new RecyclerView.ViewHolder(layout){};
        }
        else if (viewType == 0)
        {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_name,
                    parent, false);
            h = new UserInfoHolder(layout);
        }
        else if (1 == viewType)
        {
            View karmaV = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_karma,
                    parent, false);
            TextView postKarmaView = (TextView) karmaV.findViewById(R.id.PostKarma);
            TextView commentKarmaView = (TextView) karmaV.findViewById(R.id.CommentKarma);
            // The account can still be null if the holder is created before loading ends; the
            // texts are then set later by onBindViewHolder.
            Account a = data.getAccount();
            if (a != null)
            {
                String postKarma = a.getLinkKarma() == null ? "N/A" : a.getLinkKarma().toString();
                String commentKarma = a.getCommentKarma() == null ? "N/A" : a.getCommentKarma().toString();
                postKarmaView.setText(postKarma);
                commentKarmaView.setText(commentKarma);
            }
            h = new RecyclerView.ViewHolder(karmaV){};
        }
        else if (2 == viewType)
        {

            View infoV = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_info,
                    parent, false);
            TextView infoTextView = (TextView) infoV.findViewById(R.id.infoTextView);
            Account a = data.getAccount();
            if (a != null)
            {
                Context context = parent.getContext();

                infoTextView.setText(context.getString(R.string.profile_info_reddit_for,
                        TimeUtils.getRelativeTimeLong(context, a.getCreated().getTime())));
            }
            h = new RecyclerView.ViewHolder(infoV){};
        }
        else if (3 == viewType)
        {
            View trophyShelfView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.trophy_shelf, parent, false);
            // Trophy and error holders return straight away as typed holders that onBindViewHolder
            // recognises by class.
            return new TrophyHolder(trophyShelfView);
        }
        else if (100 == viewType)
        {
            View errorView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.error_itemview, parent, false);
            return new ErrorViewHolder(errorView);
        }
        else
        {
            // Any view type not handled above gets an empty View, so an unexpected type yields a
            // blank row rather than an exception.
            View errorView = new View(parent.getContext());
            h = new RecyclerView.ViewHolder(errorView){};
        }
        return h;
    }

    /**
     * Acts only when the event text, with its user prefix stripped by FeatureFlags, equals this
     * profile's username ignoring case, and the text itself starts with u_ in any case, e.g.
     * u_Name for username name. The sidebar gets the first chance to load the icon in place; if it
     * returns false, or no header has been bound yet, row 0 is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextFlagPair event)
    {
        if (StringUtils.equalsIgnoreCase(this.username, FeatureFlags.stripUserPrefix(event.getText())))
        {
            if (StringUtils.startsWithIgnoreCase(event.getText(), "u_"))
            {
                if (this.sidebar != null)
                {
                    if (!this.sidebar.loadSubredditIcon())
                    {
                        this.notifyItemChanged(0);
                    }
                }
                else
                {
                    this.notifyItemChanged(0);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProfileChangedEvent event)
    {
        // Events without a username, and events that arrive before the account loads, are ignored
        // because the match needs the account's full name.
        if (event.getUsername() == null)
        {
            return;
        }

        Account a = data.getAccount();
        if (a == null)
        {
            return;
        }

        // Unlike the icon event this match is case-sensitive; on a match the sidebar refreshes the
        // friend icon, with a rebind of row 0 as fallback.
        if (StringUtils.equals(event.getUsername(), a.getFullName()))
        {
            if (this.sidebar != null)
            {
                if (!this.sidebar.updateFriendIcon())
                {
                    this.notifyItemChanged(0);
                }
            }
            else
            {
                this.notifyItemChanged(0);
            }
        }
    }

    /**
     * Adds or removes name as a friend through AccountManager off the main thread, then reports
     * the result by toast and updates the user's flag in ContentStateCache.
     */
    public static class FriendToggleTask extends RetryableAsyncTask<Void, Void>
    {
        String name;
        boolean adding;
        Account account;

        /**
         * Built from a bare name, account stays null, so onError updates the cache by name instead
         * of by account.
         */
        public FriendToggleTask(String name, boolean newFriend)
        {
            this.name = name;
            this.adding = newFriend;
        }

        public FriendToggleTask(Account account, boolean newFriend)
        {
            this.account = account;
            this.name = account.getFullName();
            this.adding = newFriend;
        }

        @Override
        protected void onError(ApiError error, ErrorClassifier.ErrorType type)
        {
            String title;
            if (adding)
            {
                // The failure text names the user and puts the error type's message on a second
                // line.
                title = ResourceUtils.getString(R.string.add_friend_fail, this.name) + "\n" + type.getMessage();
            }
            else
            {
                title = ResourceUtils.getString(R.string.remove_friend_fail, this.name) + "\n" + type
                        .getMessage();
            }
            DialogUtils.showToast(title, 3);
            // Failure inverts the flag currently stored for the user: by account when one was
            // given, by name otherwise.
            if (account != null)
            {
                ContentStateCache.setUserHidden(account, !ContentStateCache.isUserHidden(account));
            }
            else
            {
                ContentStateCache.setUserHiddenByName(name, !ContentStateCache.isUserHiddenByName(name));
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Any exception is caught and classified into errorType rather than thrown, so
            // onPostExecute chooses failure or success by checking that field.
            try
            {
                if (adding)
                {
                    new AccountManager(redditClient).friend(
                            name);
                }
                else
                {
                    new AccountManager(redditClient).unfriend(
                            name);
                }
            }
            catch (Exception e)
            {
                errorType = ErrorClassifier.classify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            if (errorType != null)
            {
                // No ApiError object exists here, so onError gets null and uses only the
                // classified type.
                onError(null, errorType);
            }
            else
            {
                if (adding)
                {
                    DialogUtils.showToast(
                            ResourceUtils.getString(R.string.add_friend_success, name),
                            1);
                }
                else
                {
                    DialogUtils.showToast(
                            ResourceUtils.getString(R.string.remove_friend_success, name),
                            4);
                }
                // On success the flag stored for the name becomes adding: true after adding a
                // friend, false after removing one.
                ContentStateCache.setUserHiddenByName(name, adding);
            }
        }
    }

    /**
     * Holds the trophy row's icon and two text lines, looked up once when the holder is created.
     */
    private class TrophyHolder extends RecyclerView.ViewHolder
    {
        public final ImageView trophyImage;
        public final TextView line1View;
        public final TextView line2View;

        public TrophyHolder(View itemView)
        {
            super(itemView);
            this.trophyImage = (ImageView) itemView.findViewById(R.id.trophyImage);
            this.line1View = (TextView) itemView.findViewById(R.id.trophyLine1);
            this.line2View = (TextView) itemView.findViewById(R.id.trophyLine2);
        }
    }

    /**
     * Holds the header row's views; SubredditSidebar fills them on each bind of row 0.
     */
    public static class UserInfoHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        ImageView bannerImage;
        ImageView iconImage;
        ImageView followIcon;
        ImageView friendIcon;
        TextView displayNameView;
        HtmlDispaly descriptionView;

        public UserInfoHolder(View itemView)
        {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textView);
            this.friendIcon = (ImageView) itemView.findViewById(R.id.friendImageView);
            bannerImage = (ImageView) itemView.findViewById(R.id.banner_image);
            iconImage = (ImageView) itemView.findViewById(R.id.icon_image);
            followIcon = (ImageView) itemView.findViewById(R.id.followImageView);

            this.displayNameView = (TextView) itemView.findViewById(R.id.displayNameTextView);
            // Whole-word-only censoring is turned off for the display name only when that view is
            // a CTextView; the description view is cast to HtmlDispaly and gets the same setting
            // unconditionally.
            if (displayNameView instanceof CTextView)
            {
                ((CTextView) displayNameView).setCensorWholeWordsOnly(false);
            }

            this.descriptionView = (HtmlDispaly) itemView.findViewById(R.id
                    .publicDescriptionHtmlDisplay);
            descriptionView.setCensorWholeWordsOnly(false);
            displayNameView.setTypeface(FontCache.getTypeface(3));
        }
    }
}
