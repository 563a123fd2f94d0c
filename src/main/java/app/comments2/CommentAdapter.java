/*
 * Shows a list of Q/A comment rows in a RecyclerView, followed by one extra footer row. Each
 * comment row is filled from commentList, and its flag bits pick the "Q" or "A" label and decide
 * whether the row is dimmed. Answer rows without FLAG_MATCHED flip in from a near edge-on
 * rotation. Each position that starts the entry animation registers an ObservableFlag in
 * observers. A row whose previous position has not finished waits on that flag, so rows reveal one
 * after another. While animations are disabled, rows are hidden and queued in pendingAnimations
 * until setAnimationsEnabled(true) replays them.
 */
package app.comments2;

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

import app.filter4.SubmissionFilter;
import app.helpers.ReportHelper;
import app.presenter.OptionSheet;
import app.presenter.SheetOption;
import app.util5.AppUtils;
import app.util5.ContributionSpans;
import app.util5.FontCache;
import app.util5.PostUtils;
import app.util5.ViewUtils;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;
import report.ReportUtils;
import theme.ThemeCache;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Submission submission;
	CommentList commentList;
	/**
	 * Highest position that has entered the entry animation; rows at or below it are not animated
	 * again when rebound, for example when scrolling back up.
	 */
	private int lastAnimatedPosition = -1;
	/**
	 * -100 means unset; setFooterPosition accepts only the first value it is given.
	 */
	private int footerPosition = -100;
	/**
	 * Views that were hidden while animations were off, each paired with its adapter position,
	 * waiting for setAnimationsEnabled(true).
	 */
	List<Pair<View, Integer>> pendingAnimations = new ArrayList<>();


	NativeAd nativeAd;

	boolean animationsEnabled = false;
	/**
	 * One flag per position that entered animateEntry; it becomes ready when that row's animation
	 * ends or is cancelled, which releases the next row.
	 */
	Map<Integer, ObservableFlag> observers = new HashMap<>();
	Fragment fragment;
	/**
	 * -2 means not yet computed; getFirstUnansweredIndex fills it once and nothing shown resets
	 * it.
	 */
	int cachedFirstIndex = -2;

	public CommentAdapter(Fragment fragment, Submission submission, CommentList commentList) {
		this.submission = submission;
		this.commentList = commentList;
		this.fragment = fragment;

	}


	/**
	 * Holders are recycled, so a row bound after a dimmed one must have full opacity restored on
	 * the same three views.
	 */
	private void resetAlpha(CommentHolder holder) {
		holder.authorName.setAlpha(1.0f);
		holder.label.setAlpha(1.0f);
		holder.htmlDisplay.setAlpha(1.0f);
	}

	private void dimItems(CommentHolder holder) {
		holder.authorName.setAlpha(0.54f);
		holder.label.setAlpha(0.54f);
		holder.htmlDisplay.setAlpha(0.54f);
	}


	/**
	 * Returns a constant true, so getItemViewType gives the footer row type 2 even after a footer
	 * position is set.
	 */
	private boolean shouldShowFooter() {
		return true;
	}


	private void bindComment(final CommentHolder holder, int position) {
		final CommentNode node = commentList.getComment(position);
		// A row counts as a question when its FLAG_SELECTED bit is clear; bindComment and
		// onBindViewHolder both use this same test.
		boolean isQuestion = (commentList.getFlags(position) & commentList.FLAG_SELECTED) == 0;

		String label = isQuestion ? "Q" : "A";
		holder.overflowMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentMenu(v.getContext(), node.getComment());
			}
		});

		holder.label.setText(label);
		setInfoText(holder.authorName, node.getComment());
		// The body is read from the comment's raw "body_html" JSON field and rendered in the
		// question or answer style to match the label.
		holder.htmlDisplay.setTextHtml(node.getComment().getDataNode().get("body_html").asText(), isQuestion ? HtmlDispaly.CommentType.Comment_Type_Question : HtmlDispaly.CommentType.Comment_Type_Answer);
		// Colour filters left on the backgrounds by an earlier binding of this recycled holder are
		// removed before the row is styled.
		clearBackgrounds(holder);
		if ((commentList.getFlags(position) & commentList.FLAG_MATCHED) != 0) {
			dimItems(holder);
		} else {
			resetAlpha(holder);
		}


		styleTag(holder.label, isQuestion);
		// Align the author line's baseline with the Q/A label
		holder.labelStrip.setRunnable(new Runnable() {
			@Override
			public void run() {
				// The author line's top padding grows by the baseline gap; for example, label
				// baseline 40 and author baseline 30 add 10 px, after which both baselines line up
				// and a repeat run adds 0.
				int baseLine = holder.label.getBaseline() - holder.authorName.getBaseline();
				int top = holder.authorName.getPaddingTop() + baseLine;
				holder.authorName.setPadding(holder.authorName.getPaddingLeft(), top, holder.authorName.getPaddingRight(), holder.authorName.getPaddingBottom());
			}
		});

		// Visibility is reset first because a recycled holder may still show the overlay from a
		// blocked comment bound earlier.
		holder.background.setVisibility(View.VISIBLE);
		holder.blockedOverlay.setVisibility(View.GONE);
		if (PostUtils.isAuthorBlockedComment(node) || SubmissionFilter.isFilteredComment(node.getComment())) {
			holder.blockedOverlay.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the row's height, so the overlay covers the same
			// space; tapping the overlay reveals the comment for this binding only.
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

	private void clearFilter(Drawable drawable) {
		if (drawable != null) drawable.clearColorFilter();
	}

	private void clearBackgrounds(CommentHolder holder) {
		clearFilter(holder.background.getBackground());
		clearFilter(holder.labelStrip.getBackground());
	}


	/**
	 * Runs under the adapter lock that setAnimationsEnabled also takes, so a row is either
	 * animated now or queued, never both. The view is tilted to -89 degrees around its top edge,
	 * and the rest is posted so the view has a width when the horizontal pivot is set. For
	 * example, if rows 3, 4 and 5 bind together, row 3 animates, row 4 waits on flag 3, and row 5
	 * waits on flag 4.
	 */
	private void animateEntry(View target, final int position) {
		synchronized (this) {
			if (position > lastAnimatedPosition) {

				observers.put(position, new ObservableFlag());
				if (animationsEnabled) {
					ViewCompat.setPivotY(target, 0.0f);
					ViewCompat.setRotationX(target, -89.0f);
					final View t = target;
					target.post(new Runnable() {
						@Override
						public void run() {
							ViewCompat.setPivotX(t, t.getWidth()/2);
							// Wait for the previous item's animation before starting this one
							if (observers.containsKey(position - 1) && !observers.get(position - 1).isReady()) {
								// Zero alpha hides the tilted row until the previous row's flag
								// turns ready and RevealObserver starts its animation.
								observers.get(position - 1).addObserver(new RevealObserver(t, position));
								t.setAlpha(0.0f);
							} else {
								animateIn(t, position);
							}
						}
					});
				} else {
					target.setAlpha(0.0f);
					pendingAnimations.add(new Pair<View, Integer>(target, position));
				}
				lastAnimatedPosition = position;
			}
		}
	}

	/**
	 * Watches the previous row's flag and animates its own view only when a notification reports
	 * the flag as ready.
	 */
	class RevealObserver implements Observer {
		View view;
		int position;

		public RevealObserver(View view, int position) {
			this.view = view;
			this.position = position;
		}

		@Override
		public void update(Observable o, Object arg) {
			if (((ObservableFlag)o).isReady()) {
				animateIn(view, position);
			}
		}
	}
	/**
	 * A thread-safe ready flag. setChanged must come before notifyObservers because
	 * java.util.Observable skips notification unless the changed mark is set.
	 */
	static class ObservableFlag extends Observable {
		private boolean ready = false;
		public boolean isReady() {
			synchronized (this) {
				return ready;
			}
		}

		public void setReady(boolean ready) {
			synchronized (this) {
				this.ready = ready;
				setChanged();
				notifyObservers();
			}
		}
	}

	/**
	 * Gives the label a fixed colour per kind (question or answer), applies bold only when
	 * FontCache returns a typeface, and takes the link colour from the view's theme.
	 */
	public static void styleTag(TextView label, boolean isQuestion) {
		Context context = label.getContext();
		Typeface typeface = FontCache.getTypeface(3);
		TypedValue typedValue = new TypedValue();
		int myColor ;
		if (isQuestion) {
			myColor = Color.parseColor("#cd201f");
		} else {
			myColor = Color.parseColor("#388e3c");
		}
		label.setTextColor(myColor);
		if (typeface != null) {
			label.setTypeface(typeface, Typeface.BOLD);
		}


		label.setLinkTextColor(ThemeCache.getThemeForView(label).getLinkColor());


	}
	/**
	 * Builds the author line, then the flair when it is non-empty, each followed by a space.
	 */
	private void setInfoText(TextView v, Comment comment) {
		Context context = v.getContext();
		String seperator = context.getString(R.string.comment_info_seperator);
		SpannableStringBuilder statusString = new SpannableStringBuilder();
		CharSequence authorInfoSpannable = ContributionSpans.buildCommentAuthorLine(submission, comment, ThemeCache.getThemeForContext(context));
		statusString.append(authorInfoSpannable);
		statusString.append(" ");

		CharSequence userFlair = ContributionSpans.buildCommentFlair(comment, context, v);
		if (userFlair.length() != 0) {
			statusString.append(userFlair);
			statusString.append(" ");
		}

		v.setText(statusString);
	}
	private void showCommentMenu(Context context, Comment comment) {
		// Does nothing without a context or comment, so the menu is never built from partial data.
		if (context == null || comment == null) return;

		final Comment c = comment;
		List<SheetOption> options = new ArrayList<>();

		// The author entry is added only when ReportHelper returns one; the report entry is always
		// added.
		SheetOption userOption = ReportHelper.buildAuthorOption(context, ContributionSpans.authorName(c));
		if (userOption != null) options.add(userOption);
		options.add(new SheetOption(AppUtils.getString2(R.string.report), R.drawable.flag_outline, new Runnable() {
			@Override
			public void run() {
				ReportUtils.showReportFragment(c);
			}
		}, false, 0, null));
		String body= comment.getBody();
		if (body == null) body = "";
		// A null body becomes empty, and the body is passed through Html.fromHtml so the sheet
		// shows plain text without markup.
		body = Html.fromHtml(body).toString();
		OptionSheet optionSheet = new OptionSheet(context, body, options);
		optionSheet.show();
	}



	/**
	 * Restores alpha for rows that were hidden while waiting, then rotates them flat over 350 ms
	 * at a linear rate. The end and cancel callbacks both mark this position ready, so a cancelled
	 * animation still releases the row waiting behind it. The flag exists because animateEntry
	 * stores it before any path reaches here.
	 */
	private void animateIn(final View view, final int position) {
		if (view.getAlpha() == 0.0f) {
			view.setAlpha(1.0f);
		}
		ViewCompat.animate(view)
				.rotationX(0.0f)
				.setDuration(350)
				.setInterpolator(new LinearInterpolator())
				.setListener(new ViewPropertyAnimatorListener() {
					@Override
					public void onAnimationStart(View view) {

					}

					@Override
					public void onAnimationEnd(View view) {
						observers.get(position).setReady(true);
					}

					@Override
					public void onAnimationCancel(View view) {
						observers.get(position).setReady(true);
					}
				})
				.start();
	}

	public void destroyAd() {
		if (nativeAd != null) nativeAd.destroy();
	}

	/**
	 * Returns the first position whose FLAG_MATCHED bit is clear and caches it. If matched rows
	 * are at 0 and 1 and row 2 is not, the result is 2. An empty list, or one with every row
	 * matched, gives 0.
	 */
	public int getFirstUnansweredIndex() {
		if (-2 == cachedFirstIndex) {
			int index = 0;
			for (int i = 0; i < commentList.size(); i++) {
				if ((commentList.getFlags(i) & commentList.FLAG_MATCHED) == 0) {
					index = i;
					break;
				}
			}
			cachedFirstIndex = index;
		}
		return cachedFirstIndex;
	}
	public void setFooterPosition(int position) {
		// Only the first call takes effect; it then rebinds the last (footer) row.
		if (this.footerPosition != -100) return;
		this.footerPosition = position;
		notifyItemChanged(getItemCount() - 1);
	}
	/**
	 * Enabling replays every queued view with the same tilt and wait-on-previous chain as
	 * animateEntry. Pivot X is set directly here because these views were already bound earlier.
	 * Disabling only makes later rows queue.
	 */
	public void setAnimationsEnabled(boolean value) {
		synchronized (this) {
			this.animationsEnabled = value;
			if (value) {
				for (Pair<View, Integer> pair  : pendingAnimations) {
					View view = pair.first;
					ViewCompat.setPivotY(view, 0.0f);
					ViewCompat.setPivotX(view, view.getWidth()/2);
					ViewCompat.setRotationX(view, -89.0f);
					int position = pair.second;
					if (observers.containsKey(position - 1) && ! observers.get(position - 1).isReady()) {
						observers.get(position - 1).addObserver(new RevealObserver(view, position));
						view.setAlpha(0.0f);
					} else {
						animateIn(view, position);
					}
				}
				pendingAnimations.clear();
			}
		}
	}

	@Override
	public int getItemCount() {
		// The extra row is the footer, which always follows the comments.
		return commentList.size() + 1;
	}


	@Override
	public int getItemViewType(int position) {
		if (position == commentList.size()) {
			if ((footerPosition != -100 && !shouldShowFooter()) ) {
				return 1;
			}
			return 2;
		}
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		if (type == 0) {
			bindComment(((CommentHolder)holder), position);
			boolean isQuestion = (commentList.getFlags(position) & commentList.FLAG_SELECTED) == 0;


			// Only answer rows (FLAG_SELECTED set) that lack FLAG_MATCHED get the entry animation;
			// other rows appear at once.
			if (( ! isQuestion) && (commentList.getFlags(position) & commentList.FLAG_MATCHED) == 0) {
				animateEntry(holder.itemView, position);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qa_comment, parent, false);
			return new CommentHolder(view);
		} else if (viewType == 2) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad1dp, parent, false);
			return new PlaceholderViewHolder(view);
		}
		else  {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeholder, parent, false);
			return new PlaceholderHolder(view);
		}
	}

	public class PlaceholderHolder extends RecyclerView.ViewHolder {

		public PlaceholderHolder(View itemView) {
			super(itemView);
		}
	}

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof CommentHolder) {
            ((CommentHolder) holder).clearAnimation();
        }
        ViewUtils.resetViewAnimation(holder.itemView);
    }
}
