// Stand-in for the rich-text editor library's listener, the object the page script reaches.
package richeditor;

public abstract class RichEditorListener {

    public abstract void onEditorEvent(RichEditorEvent event, String sampleText);
}
