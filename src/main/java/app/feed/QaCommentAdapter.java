/*
 * Shows a CommentList as rows labelled Q or A, followed by one trailing slot that holds an ad or a
 * placeholder. A row whose matchFlag bit is clear is a question, and a row whose chainFlag bit is
 * set is drawn dimmed. Answer rows that are not dimmed flip in one after another: each row's
 * ReadyFlag is marked ready when its animation ends or is cancelled, and this releases the next
 * row's ReadyFlagObserver. Until enableAnimations(true) is called, rows are hidden and queued in
 * pendingAnimations. animateItemIn and enableAnimations are synchronized because both touch that
 * queue and the animationsEnabled flag.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

import app.core.DialogUtils2;
import app.util5.ViewUtils;
import app.core.MediaUtils;
import app.core.PostTextBuilder;
import app.core.TypefaceCache;
import app.util5.PostUtils;
import app.menu.LinkMenuItems;
import app.post.MenuAction;
import app.post.MenuDialog;
import app.report.ReportActions;
import theme.ThemeCache;

public class QaCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Highest position already given an entry animation; starting at -1 lets position 0 animate.
     * Rows at or below it are not animated again when scrolled back into view.
     */
    private int lastAnimatedPosition = -1;
    /**
     * -100 means no pending position has been set yet.
     */
    private int pendingPosition = -100;
    List<Pair<View, Integer>> pendingAnimations = new ArrayList<>();
    boolean animationsEnabled = false;
    /**
     * One flag per animated position. A row with no entry, such as a question, does not hold back
     * the row after it.
     */
    Map<Integer, ReadyFlag> itemReadyFlags = new HashMap<>();
    /**
     * -2 means findFirstAnswerPosition has not computed a value yet.
     */
    int cachedFirstAnswerPosition = -2;

    CommentList commentSource;
    NativeAd nativeAd;
    Submission submission;
    Fragment fragment;

    public QaCommentAdapter(Fragment fragment, Submission submission, CommentList commentSource) {
        this.submission = submission;
        this.commentSource = commentSource;
        this.fragment = fragment;
    }

    private boolean canShowAd() {
        return true;
    }

    /**
     * Rebinds every part of a recycled holder, because its views may still show another comment's
     * state.
     */
    private void bindCommentHolder(final CommentViewHolder holder, int pos) {
        CommentNode commentNode = commentSource.getComment(pos);
        boolean isQuestion = (commentSource.getFlags(pos) & CommentList.matchFlag) == 0;
        String labelText = isQuestion ? "Q" : "A";

        final CommentNode node = commentNode;
        holder.overflowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentOptions(view.getContext(), node.getComment());
            }
        });

        holder.label.setText(labelText);
        setAuthorInfo(holder.authorName, node.getComment());
        holder.bodyHtml.setTextHtml(node.getComment().getDataNode().get("body_html").asText()
                , isQuestion ? HtmlDispaly.CommentType.Comment_Type_Question : HtmlDispaly.CommentType.Comment_Type_Answer);
        // Removes color filters that a previous binding may have left on the shared background
        // drawables.
        clearBackgroundFilters(holder);

        if ((commentSource.getFlags(pos) & CommentList.chainFlag) != 0) {
            setDimmedAlpha(holder);
        } else {
            setFullAlpha(holder);
        }
        styleLabel(holder.label, isQuestion);


        // align the author name's baseline with the label

        holder.labelStrip.setRunnable(new Runnable() {
            @Override
            public void run() {
                // Shifts the author name down by the baseline difference, e.g. a label baseline of
                // 40 and an author baseline of 32 add 8 px of top padding.
                int baselineOffset = holder.label.getBaseline() - holder.authorName.getBaseline();
                int paddingTop =  holder.authorName.getPaddingTop() + baselineOffset;
                int paddingStart = holder.authorName.getPaddingLeft();
                int paddingEnd = holder.authorName.getPaddingRight();
                int paddingBottom = holder.authorName.getPaddingBottom();
                holder.authorName.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
        });

        // Reset before the blocked check so that a holder reused from a hidden or blocked row
        // shows its content again.
        holder.background.setVisibility(View.VISIBLE);
        holder.blockedOverlay.setVisibility(View.GONE);

        // A hidden comment or a blocked author is covered by the overlay; tapping the overlay
        // reveals the row.
        if (MediaUtils.isHidden(node) || PostUtils.isAuthorBlocked(node.getComment())) {
            holder.blockedOverlay.setVisibility(View.VISIBLE);
            holder.background.setVisibility(View.INVISIBLE);
            holder.blockedOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.blockedOverlay.setVisibility(View.GONE);
                    holder.background.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    private void clearDrawableFilter(Drawable d) {
        if(d != null) {
            d.clearColorFilter();
        }
    }

    private void clearBackgroundFilters(CommentViewHolder commentViewHolder) {
        clearDrawableFilter(commentViewHolder.background.getBackground());
        clearDrawableFilter(commentViewHolder.labelStrip.getBackground());
    }

    private void setFullAlpha(CommentViewHolder commentViewHolder) {
        commentViewHolder.authorName.setAlpha(1f);
        commentViewHolder.label.setAlpha(1f);
        commentViewHolder.bodyHtml.setAlpha(1f);
    }

    private void setDimmedAlpha(CommentViewHolder commentViewHolder) {
        commentViewHolder.authorName.setAlpha(0.54f);
        commentViewHolder.label.setAlpha(0.54f);
        commentViewHolder.bodyHtml.setAlpha(0.54f);
    }

    /**
     * Only positions above lastAnimatedPosition get a flag. With animations on, the row starts
     * rotated almost edge-on about its top edge. The post defers the X pivot until the view has
     * its width, and the row then waits if the previous row's flag is not ready yet.
     */
    private synchronized void animateItemIn(final View view, final int position) {
        if(position > lastAnimatedPosition) {
            itemReadyFlags.put(position, new ReadyFlag());
            if (animationsEnabled) {
                ViewCompat.setPivotY(view, 0);
                ViewCompat.setRotationX(view, -89);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.setPivotX(view, view.getWidth() / 2);
                        int prevPosition = position - 1;
                        if (itemReadyFlags.containsKey(prevPosition) && !itemReadyFlags.get(prevPosition).isReady()) {
                            itemReadyFlags.get(prevPosition).addObserver(new ReadyFlagObserver(view, position));
                            view.setAlpha(0);
                        } else {
                            fadeInView(view, position);
                        }
                    }
                });
            } else {
                // Hidden until enableAnimations(true) replays this entry from pendingAnimations.
                view.setAlpha(0);
                pendingAnimations.add(new Pair<View, Integer>(view, position));
            }
            lastAnimatedPosition = position;
        }
    }

    /**
     * setChanged must be called before notifyObservers, because Observable notifies only when its
     * changed flag is set.
     */
    static class ReadyFlag extends Observable {
        private boolean ready = false;
        public synchronized boolean isReady() { return ready; }
        public synchronized void setReady(boolean b) {
            ready = b;
            setChanged();
            notifyObservers();
        }
    }
    /**
     * Starts the fade-in once the previous row's flag reports ready.
     */
    class ReadyFlagObserver implements Observer {
        View view;
        int position;
        public ReadyFlagObserver(View view, int position) {
            this.view = view;
            this.position = position;
        }
        @Override
        public void update(Observable o, Object arg) {
            if(((ReadyFlag)o).isReady()) {
                fadeInView(view, position);
            }
        }
    }



    /**
     * Questions and answers each get their own fixed text color. The bold style is applied only
     * when TypefaceCache returns a typeface.
     */
    public static void styleLabel(TextView textView, boolean isQuestion) {
        Context context = textView.getContext();
        Typeface typeFace = TypefaceCache.getTypefaceById(3);
        TypedValue typedValue = new TypedValue();

        int color = isQuestion ? Color.parseColor("#cd201f") : Color.parseColor("#388e3c");

        textView.setTextColor(color);


        if(typeFace != null) {
            textView.setTypeface(typeFace, Typeface.BOLD);
        }

        textView.setLinkTextColor(ThemeCache.getThemeForView(textView).getLinkColor());
    }


    /**
     * The author line comes first, then the comment info; the info and its trailing space are
     * added only when the info is not empty.
     */
    private void setAuthorInfo(TextView textView, Comment comment) {
        Context context = textView.getContext();
        String infoSeperator = " " + context.getString(R.string.comment_info_seperator);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        CharSequence authorNameSpannable = PostTextBuilder.buildAuthorLine(submission
                , comment, ThemeCache.getThemeForContext(context));
        spannableStringBuilder.append(authorNameSpannable);
        spannableStringBuilder.append(" ");
        SpannableStringBuilder infoSpannable = PostTextBuilder.buildCommentInfo(comment, context, textView);

        if(infoSpannable.length() != 0) {
            spannableStringBuilder.append(infoSpannable);
            spannableStringBuilder.append(" ");
        }

        textView.setText(spannableStringBuilder);
    }

    /**
     * The link menu entry is added only when LinkMenuItems returns one, and the report entry is
     * always added. The dialog text is the body parsed as HTML into plain text, with a null body
     * treated as empty.
     */
    private void showCommentOptions(Context context, final Comment comment) {
        if(context == null || comment == null)  return;

        List<MenuAction> commentActions = new ArrayList<>();
        MenuAction urlActions = LinkMenuItems.create(context, PostTextBuilder.extractLinks(comment));

        if(urlActions != null) {
            commentActions.add(urlActions);
        }
        commentActions.add(new MenuAction(DialogUtils2.getString(R.string.report), R.drawable.flag_outline, new Runnable() {
            @Override
            public void run() {
                ReportActions.showReportFragment(comment);
            }
        }, false, 0, null));


        CharSequence commentText = comment.getBody();
        if(commentText == null) {
            commentText = "";
        }

        String plainText = Html.fromHtml(commentText.toString()).toString();

        MenuDialog popup = new MenuDialog(context, plainText, commentActions);
        popup.show();
    }

    /**
     * Rotates the row back to flat over 350 ms. Both end and cancel mark this position ready, so a
     * cancelled animation does not leave later rows stuck; the flag exists because animateItemIn
     * creates it before any fade starts.
     */
    private void fadeInView(final View view, final int position) {
        if (view.getAlpha() == 0) {
            view.setAlpha(1);
        }

        ViewCompat.animate(view).rotationX(0f).setDuration(350).setInterpolator(new LinearInterpolator())
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        itemReadyFlags.get(position).setReady(true);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        itemReadyFlags.get(position).setReady(true);
                    }
                }).start();
    }

    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Scans once for the first row whose chainFlag bit is clear and caches the result. Example:
     * flags chain, chain, none give 2. If no row qualifies, index stays 0 and 0 is cached; later
     * changes to commentSource are not picked up.
     */
    public int findFirstAnswerPosition() {
        int index = 0;
        if(-2 == cachedFirstAnswerPosition) {
            int commentCount = commentSource.getCount();
            for(int i = 0; i < commentCount; i++) {
                int commentFlags = commentSource.getFlags(i);
                boolean isAnswer = 0 == (commentFlags & CommentList.chainFlag);
                if(isAnswer) {
                    cachedFirstAnswerPosition = i;
                    index = i;
                    break;
                }
            }
            cachedFirstAnswerPosition = index;
        }

        return cachedFirstAnswerPosition;

    }
    /**
     * Only the first call is accepted. It rebinds the trailing slot, because getItemViewType for
     * that slot depends on pendingPosition.
     */
    public void setPendingPosition(int position) {
        if(pendingPosition != -100) {
            return;
        }
        pendingPosition = position;
        notifyItemChanged(getItemCount() - 1);
    }

    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Replays the queued rows with the same wait-for-previous rule as animateItemIn, then empties
     * the queue so no row is animated twice.
     */
    public synchronized void enableAnimations(boolean enable) {
        animationsEnabled = enable;
        if(animationsEnabled) {
            for(Pair<View, Integer> viewIntegerPair : pendingAnimations) {
                View view = viewIntegerPair.first;
                final int position = viewIntegerPair.second;

                ViewCompat.setPivotY(view, 0);
                ViewCompat.setPivotX(view, view.getWidth() / 2);
                ViewCompat.setRotationX(view, -89);

                int prevPosition = position - 1;
                if (itemReadyFlags.containsKey(prevPosition) && !itemReadyFlags.get(prevPosition).isReady()) {
                    itemReadyFlags.get(prevPosition).addObserver(new ReadyFlagObserver(view, position));
                    view.setAlpha(0f);
                } else {
                    fadeInView(view, position);
                }
            }
            pendingAnimations.clear();
        }
    }

    /**
     * One row per comment plus the trailing slot, e.g. 10 comments give 11 items, with the slot at
     * position 10.
     */
    @Override
    public int getItemCount() {
        return 1 + commentSource.getCount();
    }

    /**
     * 0 is a comment row, 2 the ad slot, 1 the placeholder. canShowAd returns true, so the
     * trailing slot resolves to 2 here.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == commentSource.getCount()) {
            if(pendingPosition != -100 && !canShowAd()) {
                return 1;
            }
            return 2;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only comment rows are bound here; the ad and placeholder holders receive no data from
        // this method.
        if(getItemViewType(position) == 0) {
            bindCommentHolder((CommentViewHolder) holder, position);
            if ((commentSource.getFlags(position) & CommentList.matchFlag) == 0
                    || (commentSource.getFlags(position) & CommentList.chainFlag) != 0) {
                // questions and dimmed comments are not animated
            } else {
                animateItemIn(holder.itemView, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // View types from getItemViewType are mapped to layouts; any type other than 0 or 2 gets a
        // placeholder.
        switch(viewType) {
            case 0: {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qa_comment, viewGroup, false);
                holder = new CommentViewHolder(itemView);
                break;
            }
            case 2: {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad1dp, viewGroup, false);
                holder = new AdViewHolder(itemView);
                break;
            }
            default: {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.placeholder, viewGroup, false);
                holder = new PlaceholderViewHolder(itemView);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation on a row that leaves the screen, so a recycled view does not
        // start half-rotated.
        if(holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).clearItemAnimation();
        }
        ViewUtils.resetViewAnimation(holder.itemView);

    }

}
