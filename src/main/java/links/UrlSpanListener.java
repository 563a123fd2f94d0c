package links;

import android.text.style.URLSpan;

/**
 * Callback for taps and long presses on a URLSpan, given its url.
 */
public interface UrlSpanListener {
    void onUrlClicked(String url, URLSpan urlSpanRef);
    void onUrlLongClicked(String url, URLSpan urlSpanRef);
}
