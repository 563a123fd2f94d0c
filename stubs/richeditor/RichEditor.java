// Stand-in for the rich-text editor library: drives an editable page in a WebView through script.
package richeditor;

import android.webkit.WebView;

import org.json.JSONObject;

public class RichEditor {
    private static final String ROOT = "document.body";
    private static final String BRIDGE = "RichEditor";

    private final WebView webView;

    public RichEditor(WebView webView) {
        this.webView = webView;
    }

    private void run(String script) {
        webView.evaluateJavascript("(function(){" + script + "})();", null);
    }

    private void exec(String command, String value) {
        run("document.execCommand('" + command + "', false, " + (value == null ? "null" : JSONObject.quote(value)) + ");");
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void setHtml(String html) {
        run(ROOT + ".contentEditable = true; " + ROOT + ".innerHTML = " + JSONObject.quote(html == null ? "" : html) + ";");
    }

    public void insertText(String text) {
        exec("insertText", text == null ? "" : text);
    }

    public void insertHtml(String html) {
        exec("insertHTML", html == null ? "" : html);
    }

    /**
     * The page hands the HTML back through the listener, registered under the name "RichEditor",
     * so the answer comes on the script thread even while the main thread waits for it.
     */
    public void requestContent(RichEditorListener listener, EditorSupport.EditorCallback callback) {
        listener.expectContent(callback);
        run(BRIDGE + ".onContent(" + ROOT + ".innerHTML);");
    }

    public void insertLink(String description, String url) {
        insertHtml("<a href=\"" + escape(url) + "\">" + escape(description) + "</a>");
    }

    public void insertTable(int rows, int columns) {
        StringBuilder table = new StringBuilder("<table class=\"table table-bordered\">");
        for (int r = 0; r < rows; r++) {
            table.append("<tr>");
            for (int c = 0; c < columns; c++) {
                table.append(r == 0 ? "<th><br></th>" : "<td><br></td>");
            }
            table.append("</tr>");
        }
        table.append("</table><p><br></p>");
        insertHtml(table.toString());
    }

    public void setBold() {
        exec("bold", null);
    }

    public void setItalic() {
        exec("italic", null);
    }

    public void setStrikeThrough() {
        exec("strikeThrough", null);
    }

    public void setSuperscript() {
        exec("superscript", null);
    }

    public void setSpoiler() {
        run("var t = window.getSelection().toString(); document.execCommand('insertText', false, '>!' + t + '!<');");
    }

    public void setCode() {
        exec("formatBlock", "PRE");
    }

    public void setBlockquote() {
        exec("formatBlock", "BLOCKQUOTE");
    }

    public void setHeading(int level) {
        exec("formatBlock", "H" + level);
    }

    public void setBullets() {
        exec("insertUnorderedList", null);
    }

    public void setNumbers() {
        exec("insertOrderedList", null);
    }

    public void removeFormat() {
        exec("removeFormat", null);
        exec("formatBlock", "P");
    }

    public void undo() {
        exec("undo", null);
    }

    public void redo() {
        exec("redo", null);
    }
}
