/*
 * Wraps the item view in a FrameLayout when toggleable, so itemView is the frame and
 * getContentView returns the inner view. Position lookups fall back to a stored last position once
 * the adapter no longer reports one.
 */
package app.recycler;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import selection.SelectManager;

abstract class WrappedHolder extends RecyclerView.ViewHolder {
	private View wrappedView;
	/**
	 * Remains -1 until setLastPosition is called.
	 */
	private int lastPosition = -1;


	WrappedHolder(View view, SelectManager host, boolean isToggleable) {
		super(isToggleable ? new FrameLayout(view.getContext()) : view);
		if (isToggleable) {
			// The wrapping frame takes over the view's layout params, background and elevation.
			itemView.setLayoutParams(host.getRecyclerView().getLayoutManager().generateLayoutParams(view.getLayoutParams()));
			((FrameLayout) itemView).addView(view);
			// Only a positive elevation is moved onto the frame, along with the background, so the
			// shadow is drawn by the outer view.
			float radius = ViewCompat.getElevation(view);
			if (radius > 0) {
				ViewCompat.setBackground(itemView, view.getBackground());
				ViewCompat.setElevation(itemView, radius);
			}
			wrappedView = view;
		}
	}

	public View getContentView() {
		return wrappedView == null ? itemView : wrappedView;
	}

	public int getCurrentPosition() {
		int adapterPosition = getAdapterPosition();
		// After the item leaves the adapter, getAdapterPosition returns NO_POSITION, so the value
		// last passed to setLastPosition is returned instead.
		return adapterPosition == RecyclerView.NO_POSITION ? lastPosition : adapterPosition;
	}

	public void setLastPosition(int position) {
		lastPosition = position;
	}
}
