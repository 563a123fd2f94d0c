/*
 * Adds a scroll listener to a RecyclerView. Each time scrolling stops while the comment screen
 * uses the large thumbnail layout, it posts a RecyclerViewHolder event on the default EventBus,
 * but only if the list shows its first item at the top. A null view is ignored.
 */
package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.holder.RecyclerViewHolder;

import app.presenter.SubmissionContext;

import submissions.ThumbnailLayout;

import org.greenrobot.eventbus.EventBus;

public class CommentScrollTracker {

	public static void attachScrollListener(final RecyclerView recyclerView) {
		if (recyclerView == null) {
			return;
		}
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Holds the most recent scroll state reported.
			int lastScrollState;

			@Override
			public void onScrolled(final RecyclerView recyclerView,
								   final int dx,
								   final int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				lastScrollState = newState;

				if (isCommentScreenEnabled() && lastScrollState == RecyclerView.SCROLL_STATE_IDLE) {
					try {
						// Only linear layouts are checked; other layouts post nothing. Any
						// exception here is caught and ignored, so a failure just means no event
						// is posted.
						if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
							final int firstPos = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstVisibleItemPosition();
							if (firstPos == 0) {
								EventBus.getDefault().post(new RecyclerViewHolder(recyclerView));
							}
						}
					} catch (final Throwable ignored) {
					}
				}
			}
		});
	}


	public static boolean isCommentScreenEnabled() {
		return ThumbnailLayout.usesLargeThumbnail(SubmissionContext.COMMENTSCREEN);
	}

}
