/*
 * Turns clicks, long clicks and item-range changes into selection calls on the shared
 * SelectManager. Subclasses adjust the behaviour by overriding the allows* and isToggleable hooks.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import selection.SelectManager;

public abstract class SelectableHolder extends ClickableHolder {
	public SelectableHolder(View view, SelectManager selectManager, boolean isToggleable) {
		super(view, selectManager, isToggleable);
	}

	/**
	 * Selects first, then scrolls only when the item's top-left corner lies off-screen, for
	 * example when getY() is -40.
	 */
	protected void selectAndScroll(final int position) {
		selectManager.selectItem(position, isToggleable());
		// Bring the item back into view when it starts off-screen.
		if (itemView.getX() < 0 || itemView.getY() < 0) {
			final RecyclerView recyclerView = selectManager.getRecyclerView();
			if (recyclerView != null) {
				// Posting defers the scroll until after the current event or layout pass has
				// finished.
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						recyclerView.scrollToPosition(position);
					}
				});
			}
		}
	}

	protected void select(int position) {
		selectManager.highlightItem(position, isToggleable());
	}

	protected boolean allowsScrollOnClick() {
		return true;
	}

	protected boolean allowsSelectOnLongClick() {
		return true;
	}

	protected boolean allowsSelectOnClick() {
		return true;
	}

	protected boolean isToggleable() {
		return false;
	}

	/**
	 * Selection and scrolling take priority; highlighting is tried only when that branch fails and
	 * the item is not already highlighted.
	 */
	protected void handleClick() {
		int position = getCurrentPosition();
		if (allowsScrollOnClick() && selectManager.shouldSelect(position)) {
			selectAndScroll(position);
		} else if (allowsSelectOnClick() && !selectManager.isHighlighted(position)) {
			select(position);
		}
	}

	@Override
	public void onItemRangeChanged(int positionStart, int itemCount) {
		// The check uses this holder's own position, but selection and scrolling act on
		// positionStart, the first changed item.
		boolean scroll = selectManager.shouldSelect(getCurrentPosition());
		if (scroll) {
			selectAndScroll(positionStart);
		}
		super.onItemRangeChanged(positionStart, itemCount);
	}

	@Override
	public void onClick(View v) {
		if (selectManager.isInteractive(getCurrentPosition())) {
			handleClick();
		}
		// Runs on every click, even when the item is not interactive and no selection took place.
		super.onClick(v);
	}

	@Override
	public boolean onLongClick(View v) {
		int position = getCurrentPosition();
		if (selectManager.isInteractive(position) && allowsSelectOnLongClick()) {
			selectAndScroll(position);
		}
		return super.onLongClick(v);
	}
}
