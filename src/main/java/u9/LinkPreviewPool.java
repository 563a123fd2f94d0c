package u9;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps inflated link preview views that have been released, so later previews reuse them instead
 * of inflating new ones. A view is handed out again only for the context it was inflated in.
 */
public class LinkPreviewPool {
    private static final int MAX_SIZE = 20;
    private static LinkPreviewPool instance;

    private final List<View> views = new ArrayList<>();

    public static LinkPreviewPool getInstance() {
        if (instance == null) {
            instance = new LinkPreviewPool();
        }
        return instance;
    }

    /**
     * Returns null when no released view for this context is free.
     */
    public View acquire(Context context) {
        Iterator<View> iterator = views.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            if (view.getContext() == context) {
                iterator.remove();
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                return view;
            }
        }
        return null;
    }

    public void release(View view) {
        if (view == null || views.contains(view)) {
            return;
        }
        if (views.size() >= MAX_SIZE) {
            views.remove(0);
        }
        views.add(view);
    }
}
