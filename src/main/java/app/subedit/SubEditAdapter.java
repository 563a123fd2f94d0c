/*
 * Backs the list where the user reorders their subreddits and sets local flags on them. Each row
 * shows a name and a set of controls chosen by whether the name is a special sub. Special subs get
 * only a remove button. Other subs get bookmark and hide buttons, plus a subscribe button when
 * they are subscribable. Tapping a row opens a menu to pin, unpin, or move the item to the top or
 * bottom. Moves change the subreddits list in place and then save the whole order through
 * FeatureFlags. Bookmark, hide, pin and removal changes go straight to FeatureFlags for the
 * current account and are confirmed by a toast or a tutorial snackbar.
 */
package app.subedit;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.profile.UserInfoHeader;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.UiHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import org.apache.commons.lang3.StringUtils;

import theme.ThemeManager;

public class SubEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept only so syncSubreddits can post to it. It is null before attach and after the matching
     * detach.
     */
    RecyclerView recyclerView;
    /**
     * The list is edited in place by the move actions. The list passed in therefore sees every
     * move, and getSubreddits returns that same instance.
     */
    List<String> subreddits;

    public SubEditAdapter(List<String> subreddits) {
        this.subreddits = subreddits;
    }

    public List<String> getSubreddits() {
        return subreddits;
    }

    public void setSubreddits(List<String> subreddits) {
        this.subreddits = subreddits;
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return subreddits == null ? 0 : subreddits.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderIn, int position) {
        // onCreateViewHolder only creates SubEditViewHolder, so this check passes for every row it
        // makes.
        if (holderIn instanceof SubEditViewHolder) {
            final SubEditViewHolder holder = (SubEditViewHolder) holderIn;
            // name is fixed at bind time and used by pin and unpin. The move actions read the
            // current position again instead.
            final String name = subreddits.get(position);
            holder.nameView.setText(name);
            bindItemViews(holder, position);
            holder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    boolean pinned = FeatureFlags.getInstance().isPinned(AccountManager2.getInstance().getUsername(), name);
                    // The menu array is chosen by the pinned state at tap time, so it offers
                    // either pin or unpin.
                    int optionsId = pinned ? R.array.edit_sub_click_pinned :
                            R.array.edit_sub_click_not_pinned;
                    MaterialDialog dialog = AppUtils.createStyledDialogBuilder(holder.itemView.getContext())
                            .items(optionsId)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    int pos = holder.getAdapterPosition();
                                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1)
                                    // when the row has no current adapter position. In that case
                                    // an error toast is shown and nothing changes.
                                    if (pos < 0) {
                                        UiHelper.showShortToastRes(R.string.subreddit_drag_selection_error,
                                                6);
                                        return;
                                    }
                                    // The choice is matched on its displayed text, so these string
                                    // resources must match the entries in both menu arrays
                                    // exactly.
                                    if (StringUtils.equals(text,
                                            AppUtils.getString2(R.string.edit_sub_option_pin))) {
                                        FeatureFlags.getInstance().pin(AccountManager2.getInstance().getUsername(), name);
                                    } else if (StringUtils.equals(text,
                                            AppUtils.getString2(R.string.edit_sub_option_unpin))) {
                                        FeatureFlags.getInstance().unpin(AccountManager2.getInstance().getUsername(), name);
                                    } else if (StringUtils.equals(text,
                                            AppUtils.getString2(R.string.edit_sub_option_move_to_top))) {
                                        // Move to top: with [a, b, c] and pos 2, removing and then
                                        // inserting at 0 gives [c, a, b], and notifyItemMoved(2,
                                        // 0) animates the one moved row.
                                        String item = subreddits.get(pos);
                                        subreddits.remove(pos);
                                        subreddits.add(0, item);
                                        notifyItemMoved(pos, 0);
                                        syncSubreddits();
                                    } else if (StringUtils.equals(text,
                                            AppUtils.getString2(R.string.edit_sub_option_move_to_bottom))) {
                                        // Move to bottom: with [a, b, c] and pos 0 the list
                                        // becomes [b, c, a]. The target index is size - 1 = 2,
                                        // read after the insert.
                                        String item = subreddits.get(pos);
                                        subreddits.remove(pos);
                                        subreddits.add(item);
                                        notifyItemMoved(pos, subreddits.size() - 1);
                                        syncSubreddits();
                                    }
                                }
                            }).build();
                    UiHelper.showFullscreenDialog(dialog);
                }
            });

        }
    }

    private void bindItemViews(final SubEditViewHolder holder, int position) {
        final ImageView bookmarkView = holder.bookmarkView;
        ImageView subscriptionView = holder.subscriptionView;
        ImageView removeView = holder.removeView;
        final ImageView hideView = holder.hideView;

        final String name = subreddits.get(position);

        // Special subs can only be removed here. Bookmark, hide and subscribe are hidden for them.
        if (FeatureFlags.isSpecialSub(name)) {
            removeView.setVisibility(View.VISIBLE);
            bookmarkView.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.GONE);
            hideView.setVisibility(View.GONE);
        } else {
            removeView.setVisibility(View.GONE);
            bookmarkView.setVisibility(View.VISIBLE);
            hideView.setVisibility(View.VISIBLE);
            if (FeatureFlags.getInstance().isSubscribable(name)) {
                subscriptionView.setVisibility(View.VISIBLE);
                // The subscribe button is set up only for subscribable names; otherwise it stays
                // hidden.
                UserInfoHeader.bindSubscribeButton(subscriptionView, name,
                        null, View.GONE, true);
            } else {
                subscriptionView.setVisibility(View.GONE);
            }
        }

        // The pin badge is shown only for pinned names, tinted with the current theme's tint
        // colour.
        if (FeatureFlags.getInstance().isPinned(AccountManager2.getInstance().getUsername(), name)) {
            holder.pinView.setVisibility(View.VISIBLE);
            holder.pinView.setColorFilter(
                    ThemeManager.getInstance().getCurrentTheme().getTintColor(),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.pinView.setVisibility(View.GONE);
        }

        // Icons reflect the flags at bind time. The click handlers below change the flags but do
        // not rebind this row themselves.
        if (FeatureFlags.getInstance().isHidden(name)) {
            hideView.setImageResource(R.drawable.eye_off_outline);
        } else {
            hideView.setImageResource(R.drawable.eye_outline);
        }

        if (FeatureFlags.getInstance().isBookmarked(name)) {
            bookmarkView.setImageResource(R.drawable.bookmark_check);
        } else {
            bookmarkView.setImageResource(R.drawable.bookmark_plus_outline);
        }

        bookmarkView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Removing a bookmark needs confirmation. Adding one is immediate and confirmed
                // only by a toast.
                if (FeatureFlags.getInstance().isBookmarked(name)) {
                    MaterialDialog.Builder b = AppUtils.createStyledDialogBuilder(v.getContext());
                    MaterialDialog dialog = b.title(
                            R.string.local_bookmark_confirmation_title)
                            .content(AppUtils.getFormattedString(
                                    R.string.local_bookmark_confirmation_content,
                                    name)
                            )
                            .positiveText(R.string.remove)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    FeatureFlags.getInstance().removeBookmark(AccountManager2.getInstance().getUsername(), name);
                                    UiHelper.showShortToast(
                                            AppUtils.getFormattedString(
                                                    R.string.local_bookmark_remove_toast,
                                                    name), 5);

                                }
                            })
                            .negativeText(R.string.cancel)
                            .build();
                    UiHelper.showFullscreenDialog(dialog);
                } else {
                    FeatureFlags.getInstance().addBookmark(AccountManager2.getInstance().getUsername(), name);
                    UiHelper.showShortToast(
                            AppUtils.getFormattedString(
                                    R.string.local_bookmark_add_toast,
                                    name), 5);
                }
            }
        });


        hideView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The hidden state is read at click time, so each tap flips it.
                boolean isHidden = FeatureFlags.getInstance().isHidden(name);
                if (isHidden) {
                    FeatureFlags.getInstance().unhide(AccountManager2.getInstance().getUsername(), name);
                    UiHelper.showShortToast(
                            AppUtils.getFormattedString(
                                    R.string.hidden_subscription_remove_toast_tutorial,
                                    name), 5);
                } else {
                    FeatureFlags.getInstance().hide(AccountManager2.getInstance().getUsername(), name);
                    // A tutorial snackbar is shown until the "HIDE_SUBSCRIPTION" tutorial counts
                    // as all shown; after that a plain toast is used.
                    if (!TutorialMaster.getPrefs().allShown("HIDE_SUBSCRIPTION")) {
                        TutorialMaster.showTextSnackbar(0L, "HIDE_SUBSCRIPTION",
                                AppUtils.getFormattedString(
                                        R.string.hidden_subscription_add_toast_tutorial,
                                        name), false);
                    } else {
                        UiHelper.showShortToast(
                                AppUtils.getFormattedString(
                                        R.string.hidden_subscription_add_toast,
                                        name), 5);
                    }
                }
            }
        });


        removeView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                MaterialDialog.Builder b = AppUtils.createStyledDialogBuilder(v.getContext());
                MaterialDialog dialog = b.title(
                        R.string.spl_sub_confirmation_title)
                        .content(AppUtils.getFormattedString(
                                R.string.spl_sub_confirmation_content,
                                name)
                        )
                        .positiveText(R.string.remove)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                // Removal is for the current account.
                                FeatureFlags.getInstance().removeSpecialSub(AccountManager2.getInstance().getUsername(), name);
                                // The tutorial text appears only when its tutorial is not all
                                // shown and the name is still in the special subs after
                                // removeSpecialSub. Otherwise the removal toast is shown.
                                if (!TutorialMaster.getPrefs().allShown("SPECIAL_SUB_REMOVAL")
                                        && FeatureFlags.contains(
                                        FeatureFlags.getInstance().getSpecialSubs(AccountManager2.getInstance().getUsername()), name)) {
                                    TutorialMaster.showTextSnackbar(0L, "SPECIAL_SUB_REMOVAL",
                                            AppUtils.getFormattedString(
                                                    R.string.special_sub_removal_tutorial,
                                                    name), false);
                                } else {
                                    UiHelper.showShortToast(
                                            AppUtils.getFormattedString(
                                                    R.string.special_sub_removal_toast,
                                                    name), 5);
                                }
                            }
                        })
                        .negativeText(R.string.cancel)
                        .build();
                UiHelper.showFullscreenDialog(dialog);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_edit_item, parent, false);
        return new SubEditViewHolder(view);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared only when the detaching view is the one stored, so detaching from another
        // RecyclerView keeps the reference.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    // Persists the new order once the current layout pass is done
    private void syncSubreddits() {
        // With no attached RecyclerView the new order is not saved.
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The same list instance is saved, so the save reflects every move made before
                    // the posted runnable runs.
                    FeatureFlags.getInstance().saveSubsOrder(
                            AccountManager2.getInstance().getUsername(),
                            subreddits,
                            true,
                            true);
                }
            });
        }
    }
}
