// Stand-in for the rich-text editor library's callback types.
package richeditor;

public interface EditorSupport {

    interface EditorCallback {
        void onResult(String content);
    }
}
