/*
 * Lazily created single instance that holds at most one TrackedFragmentListener and tells it when
 * its fragment is destroyed or when another fragment is involved in a replace. Setting a new
 * listener detaches the previous one first; removing one only clears the reference, without
 * detaching.
 */
package app.ui;

import androidx.fragment.app.Fragment;

public class FragmentVisibilityTracker {

	private static FragmentVisibilityTracker instance;
	private TrackedFragmentListener listener;

	private FragmentVisibilityTracker() {
	}

	public static FragmentVisibilityTracker getInstance() {
		if (instance == null) {
			instance = new FragmentVisibilityTracker();
		}
		return instance;
	}

	private void releaseListener() {
		final TrackedFragmentListener current = listener;
		if (current != null) {
			current.detach();
		}
	}

	public void onFragmentDestroyed(final Fragment fragment) {
		final TrackedFragmentListener current = listener;
		// Notifies only when the destroyed fragment is the listener's own.
		if (current != null && current.getFragment() == fragment) {
			listener.notifyChanged();
		}
	}

	public void onFragmentReplaced(final Fragment fragment) {
		TrackedFragmentListener listener = this.listener;
		// Notifies only when the given fragment is not the listener's own.
		if (listener != null && listener.getFragment() != fragment) {
			listener.notifyChanged();
		}
	}

	public void setListener(final TrackedFragmentListener newListener) {
		// The same listener again: no detach, and nothing changes.
		if (listener == newListener) {
			return;
		}
		releaseListener();
		this.listener = newListener;
	}

	public void removeListener(final TrackedFragmentListener toRemove) {
		// Only the current listener can be removed; any other argument is ignored.
		if (listener == toRemove) {
			listener = null;
		}
	}

	public interface TrackedFragmentListener {

		Fragment getFragment();

		void detach();

		void notifyChanged();

		void reset();
	}
}
