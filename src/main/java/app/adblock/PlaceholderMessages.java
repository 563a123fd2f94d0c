package app.adblock;

import java.util.List;

import o.o.joey.CustomViews.AdPlaceHolderView;
import o.o.joey.R;

import app.media2.KeepScreenOnManager;

/**
 * Fills an empty ad slot with the given messages, shown one after another. The pending change is
 * kept under R.id.adblockMessagesRunnable, so clearing that runnable stops the rotation.
 */
public class PlaceholderMessages {

    private static final long ROTATE_MILLIS = 8000;

    public static void bind(final AdPlaceHolderView view, final List<String> messages) {
        if (view == null) {
            return;
        }
        KeepScreenOnManager.clearPendingRunnable(view, R.id.adblockMessagesRunnable);
        if (messages == null || messages.isEmpty()) {
            view.setText(null);
            return;
        }
        show(view, messages, 0);
    }

    private static void show(final AdPlaceHolderView view, final List<String> messages, final int index) {
        view.setText(messages.get(index % messages.size()));
        if (messages.size() < 2) {
            return;
        }
        Runnable next = new Runnable() {
            @Override
            public void run() {
                show(view, messages, index + 1);
            }
        };
        view.setTag(R.id.adblockMessagesRunnable, next);
        view.postDelayed(next, ROTATE_MILLIS);
    }
}
