// Stand-in for the rich-text editor library's event kinds, reported to a RichEditorListener.
package richeditor;

public enum RichEditorEvent {
    CONTENT
}
