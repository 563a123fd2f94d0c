/*
 * Feeds a RecyclerView with a user's profile taken from UserProfileLoader. Once the account is
 * loaded there is a header row, then karma and account-age rows and one row per trophy; before
 * that there is the header plus a single spinner or error row. The loader pushes changes back
 * through setAdapter, setError and notifyDataSetChanged, so the row count and view types are
 * recomputed from its state on each pass. The adapter subscribes to the event bus at construction
 * and redraws the header when the user's profile subreddit data or friend state changes.
 * FriendTask runs friend and unfriend calls and records the outcome in ContentStateCache.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.ProfileChangedEvent;
import app.holder.TextFlagPair;

import app.accounts.FeatureFlags;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.Account;
import net.dean.jraw.models.Trophy;

import o.o.joey.ConfigViews.CTextView;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import app.comments2.ErrorStateBinder;
import app.comments2.ErrorViewHolder;

import app.actions.MediaCache;

import app.notify.ContentStateCache;

import api.ApiError;

import org.apache.commons.lang3.StringUtils;

import app.theme.ThemeTinter;

import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.FontCache;
import app.util5.RetryableAsyncTask;
import app.util5.TimeUtils;
import app.util5.UiHelper;

public class UserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    UserProfileLoader profileLoader;
    String username;

    /**
     * Links the loader back to this adapter, which the loader calls on every load and clear, then
     * registers for events; the registration lasts until unregisterBus is called.
     */
    public UserProfileAdapter(Context context, UserProfileLoader profileLoader) {
        this.context = context;
        this.profileLoader = profileLoader;
        profileLoader.setAdapter(this);
        this.username = profileLoader.getUsername();
        registerBus();
    }

    /**
     * Binder for the most recently bound header row; the event handlers use it to update the
     * header in place.
     */
    UserInfoHeader headerBinder;

    private void bindHeader(NameViewHolder headerViewHolder, int position) {
        // A new binder is made on every bind of row 0, replacing the previous one.
        headerBinder = new UserInfoHeader(headerViewHolder, profileLoader);
        headerBinder.bindView();
    }

    private void registerBus() {
        EventBusHelper.registerSafely(this);
    }

    public void unregisterBus(){
        EventBusHelper.unregisterSafely(this);
    }

    @Override
    public int getItemCount() {
        // Without an account only the header and one status row exist. With it, the count is
        // header, karma and info plus the trophies, so 4 trophies give 7 rows.
        if (profileLoader.getAccount() == null) {
            return 2;
        }
        // getTrophyCount is 0 while trophies are null, so a loaded account with no trophy list
        // still gives 3 rows.
        int trophyCount = profileLoader.getTrophyCount();
        return 3 + trophyCount;
    }

    /**
     * Last load failure pushed by the loader. While no account is loaded, it selects the error row
     * over the spinner.
     */
    ErrorClassifier.ErrorType error;

    @Override
    public int getItemViewType(int position) {
        // Row types: 0 header, 1 karma, 2 info, 3 trophy, 99 spinner, 100 error. Every position
        // from 3 on is a trophy.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            if (profileLoader.getAccount() == null) {
                if (error == null) {
                    return 99;
                } else {
                    return 100;
                }
            } else {
                return 1;
            }
        } else if (position == 2) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Does not notify; the next data change or setError redraws the rows.
     */
    public void clearError(){
        this.error = null;
    }

    /**
     * Rebinds every row, so row 1 switches from the spinner to the error view.
     */
    public void setError(ErrorClassifier.ErrorType error){
        this.error = error;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NameViewHolder) {
            bindHeader((NameViewHolder) holder, position);
        } else if (holder instanceof TrophyViewHolder) {
            TrophyViewHolder trophyViewHolder = (TrophyViewHolder) holder;
            // Trophy rows start at position 3, so position 5 shows trophy 2. getTrophy returns
            // null past the end of the list, and that row is hidden.
            Trophy trophy = profileLoader.getTrophy(position - 3);
            if (trophy == null) {
                trophyViewHolder.itemView.setVisibility(View.GONE);
            } else {
                trophyViewHolder.itemView.setVisibility(View.VISIBLE);
                com.nostra13.universalimageloader.core.ImageLoader imageLoader = MediaCache.getImageLoader();
                imageLoader.displayImage(trophy.getIcon70(), trophyViewHolder.trophyImage);
                trophyViewHolder.trophyLine1.setText(trophy.getFullName());
                String line2 = trophy.getDescription();
                // A null or empty description hides the second line; it is made visible again when
                // a recycled row gets a trophy that has one.
                if (StringUtils.isEmpty(line2)) {
                    trophyViewHolder.trophyLine2.setVisibility(View.GONE);
                } else {
                    trophyViewHolder.trophyLine2.setVisibility(View.VISIBLE);
                    trophyViewHolder.trophyLine2.setText(line2);
                }
            }
        }  else if(holder instanceof ErrorViewHolder){
            // Error row content comes from the loader's error type via ErrorStateBinder.
            ErrorViewHolder error = (ErrorViewHolder)holder;
            ErrorStateBinder.bindError(error, profileLoader);
        } else if (holder.getItemViewType() == 1 && profileLoader.getAccount() != null) {
            // A null karma value shows as N/A.
            Account account = profileLoader.getAccount();
            ((TextView) holder.itemView.findViewById(R.id.PostKarma)).setText(account.getLinkKarma() != null ? account.getLinkKarma().toString() : "N/A");
            ((TextView) holder.itemView.findViewById(R.id.CommentKarma)).setText(account.getCommentKarma() != null ? account.getCommentKarma().toString() : "N/A");
        } else if (holder.getItemViewType() == 2 && profileLoader.getAccount() != null) {
            Context context = holder.itemView.getContext();
            // Account age is the creation time as a relative duration, formatted into the
            // profile_info_reddit_for string.
            String relReddit = TimeUtils.getRelativeTimeLong(context, profileLoader.getAccount().getCreated().getTime());
            ((TextView) holder.itemView.findViewById(R.id.infoTextView)).setText(context.getString(R.string.profile_info_reddit_for, relReddit));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 99 is the loading row shown at position 1 while neither an account nor an error
        // exists.
        if (99 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_spinner, parent, false);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            ThemeTinter.tintProgressBar(progressBar);
            return new RecyclerView.ViewHolder(view) {
            };
        }else if(101 == viewType){
            View view = new View(parent.getContext());
            return new RecyclerView.ViewHolder(view){};
        }
        else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_name, parent, false);
            return new NameViewHolder(view);
        } else if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_karma, parent, false);
            TextView postKarma = (TextView) view.findViewById(R.id.PostKarma);
            TextView commentKarma = (TextView) view.findViewById(R.id.CommentKarma);
            // The karma and info rows are filled here, and again in onBindViewHolder from the
            // current account.
            Account account = profileLoader.getAccount();
            if (account != null) {
                postKarma.setText(account.getLinkKarma() != null ? account.getLinkKarma().toString() : "N/A");
                commentKarma.setText(account.getCommentKarma() != null ? account.getCommentKarma().toString() : "N/A");
            }
            return new RecyclerView.ViewHolder(view) {
            };
        } else if (2 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_info, parent, false);
            TextView infoTextView = (TextView) view.findViewById(R.id.infoTextView);
            Account account = profileLoader.getAccount();
            if (account != null) {
                Context context = parent.getContext();
                String relReddit = TimeUtils.getRelativeTimeLong(context, account.getCreated().getTime());
                infoTextView.setText(context.getString(R.string.profile_info_reddit_for, relReddit));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        } else if (3 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trophy_shelf, parent, false);
            return new TrophyViewHolder(view);
        }else if (100 == viewType) {
            //error view holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_itemview, parent, false);
            return new ErrorViewHolder(view);
        }else {
            // Unknown view types get an empty plain View, so creation always returns a holder.
            View view = new View(parent.getContext());
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextFlagPair textFlagPair) {
        // Reacts only to pairs whose text starts with u_ and, after stripUserPrefix, equals this
        // adapter's username ignoring case. The header binder is tried first, and row 0 is rebound
        // when it returns false or when no header has been bound yet.
        if (StringUtils.equalsIgnoreCase(username, FeatureFlags.stripUserPrefix(textFlagPair.getText())) && StringUtils.startsWith(textFlagPair.getText(), "u_")) {
            if (headerBinder != null) {
                boolean res =headerBinder.loadSubredditIcon();
                if(!res){
                    notifyItemChanged(0);
                }
            } else {
                notifyItemChanged(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProfileChangedEvent profileChangedEvent) {
        // The username must equal the loaded account's getFullName(), case included. Nothing happens
        // before the account is loaded.
        if (profileChangedEvent.getUsername() != null
                && profileLoader.getAccount() != null &&
                StringUtils.equals(profileChangedEvent.getUsername(), profileLoader.getAccount().getFullName())) {
            // The header binder updates the friend button in place; when it reports false, or when
            // no header has been bound, row 0 is rebound.
            if (headerBinder != null) {
               boolean res = headerBinder.updateFriendButton();
               if(!res){
                   notifyItemChanged(0);
               }
            } else {
                notifyItemChanged(0);
            }
        }
    }

    /**
     * Adds or removes a friend in the background, reports the outcome by toast and updates
     * ContentStateCache. The account constructor takes the username from getFullName().
     */
    public static class FriendTask extends RetryableAsyncTask<Void, Void> {
        String username;
        boolean addFriend;
        /**
         * Set only by the Account constructor; when present, the failure path flips the cached
         * state on the account entry rather than by name.
         */
        Account account;
        public FriendTask(String username, boolean addFriend) {
            this.username = username;
            this.addFriend = addFriend;
        }

        public FriendTask(Account account, boolean addFriend){
            this.account = account;
            this.username = account.getFullName();
            this.addFriend = addFriend;
        }

        @Override
        protected void onError(ApiError apiError, ErrorClassifier.ErrorType errorType) {
            // Shows the failure with the error's no-retry message, then flips the cached hidden
            // state for the user: through the account when one was given, otherwise by name.
            String message;
            if (addFriend) {
                message = AppUtils.getFormattedString(R.string.add_friend_fail, username);
            } else {
                message = AppUtils.getFormattedString(R.string.remove_friend_fail, username);
            }
            message += "\n" + errorType.getNoRetryMessage();

            UiHelper.showShortToast(message, 3);

            if(account != null){
                boolean newState = !ContentStateCache.isUserHidden(account);
                ContentStateCache.setUserHidden(account, newState);
            }else {
                boolean newState = !ContentStateCache.isUserHiddenByName(username);
                ContentStateCache.setUserHiddenByName(username, newState);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
           // Failures are not thrown; the classified type goes into the inherited errorType field,
           // which onPostExecute checks.
           try{
               if (addFriend) {
                   AccountManager accountManager = new AccountManager(redditClient);
                   accountManager.friend(username);
               }else {
                   AccountManager accountManager = new AccountManager(redditClient);
                   accountManager.unfriend(username);
               }
           }catch (Exception e){
               errorType = ErrorClassifier.classify(e);
           }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(errorType != null){
                onError(null, errorType);
                return;
            }
            if (addFriend) {
                UiHelper.showShortToast(AppUtils.getFormattedString(R.string.add_friend_success, username), 1);
            } else {
                UiHelper.showShortToast(AppUtils.getFormattedString(R.string.remove_friend_success, username), 4);
            }
            // On success, the cached hidden-by-name flag becomes addFriend: true after friending,
            // false after unfriending.
            ContentStateCache.setUserHiddenByName(username, addFriend);
        }
    }

    /**
     * Views of the header row. descriptionText is used right away, so the layout must provide that
     * id as an HtmlDispaly.
     */
    public static class NameViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView friendImage;
        ImageView bannerImage;
        ImageView iconImage;
        ImageView followImage;
        TextView titleText;
        HtmlDispaly descriptionText;

        public NameViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textView);
            friendImage = (ImageView) itemView.findViewById(R.id.friendImageView);
            bannerImage = (ImageView) itemView.findViewById(R.id.banner_image);
            iconImage = (ImageView) itemView.findViewById(R.id.icon_image);
            followImage = (ImageView) itemView.findViewById(R.id.followImageView);
            titleText = (TextView) itemView.findViewById(R.id.displayNameTextView);
            // setCensorWholeWordsOnly(false) is applied only when the layout supplies a CTextView;
            // a plain TextView skips it.
            if (titleText instanceof CTextView) {
                ((CTextView) titleText).setCensorWholeWordsOnly(false);
            }
            descriptionText = (HtmlDispaly) itemView.findViewById(R.id.publicDescriptionHtmlDisplay);
            descriptionText.setCensorWholeWordsOnly(false);

            titleText.setTypeface(FontCache.getTypeface(3));
        }
    }

    /**
     * Views of one trophy row: icon, name and an optional description.
     */
    private class TrophyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView trophyImage;
        public final TextView trophyLine1;
        public final TextView trophyLine2;

        public TrophyViewHolder(View view) {
            super(view);
            trophyImage = (ImageView) view.findViewById(R.id.trophyImage);
            trophyLine1 = (TextView) view.findViewById(R.id.trophyLine1);
            trophyLine2 = (TextView) view.findViewById(R.id.trophyLine2);
        }
    }


}
