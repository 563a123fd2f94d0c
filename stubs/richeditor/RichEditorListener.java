// Stand-in for the rich-text editor library's listener, the object the page script reaches.
package richeditor;

import android.webkit.JavascriptInterface;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class RichEditorListener {
    private final Queue<EditorSupport.EditorCallback> pending = new ConcurrentLinkedQueue<>();

    public abstract void onEditorEvent(RichEditorEvent event, String sampleText);

    void expectContent(EditorSupport.EditorCallback callback) {
        pending.add(callback);
    }

    /**
     * Called by the page script, on the WebView's script thread, with the editor's HTML; it goes
     * to the oldest callback still waiting.
     */
    @JavascriptInterface
    public void onContent(String html) {
        String content = html == null ? "" : html;
        onEditorEvent(RichEditorEvent.CONTENT, content);
        EditorSupport.EditorCallback callback = pending.poll();
        if (callback != null) {
            callback.onResult(content);
        }
    }
}
