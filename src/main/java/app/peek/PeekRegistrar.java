package app.peek;

import android.view.View;

/**
 * Takes views whose long press shows a peek preview of their post until the touch is released.
 */
public interface PeekRegistrar {
    void register(View view, int position);
}
