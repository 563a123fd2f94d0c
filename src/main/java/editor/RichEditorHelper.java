package editor;

import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebView;

import org.commonmark.Extension;
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.util.Arrays;
import java.util.List;

import app.html.HtmlUtils;
import app.markup.SpoilerExtension;
import device.DeviceUtils;
import o.o.joey.Activities.EditorActivity;

/**
 * Helpers for the rich text editor: whether the device supports it, waiting for its page, and
 * turning markdown into the HTML it shows.
 */
public class RichEditorHelper {

    public static boolean isSupported() {
        return DeviceUtils.isSupported();
    }

    /**
     * Blocks until the editor page in the given view reports that it is ready, or for at most
     * four seconds. Call it off the main thread.
     */
    public static void init(WebView webView) {
        if (webView == null) {
            return;
        }
        Context context = webView.getContext();
        while (context instanceof ContextWrapper && !(context instanceof EditorActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof EditorActivity) {
            HtmlUtils.awaitReady(((EditorActivity) context).getJsBridge());
        }
    }

    public static String markdownToHtml(String markdown) {
        List<Extension> extensions = Arrays.asList(TablesExtension.create(),
                StrikethroughExtension.create(),
                SpoilerExtension.create());
        Parser parser = Parser.builder().extensions(extensions).build();
        HtmlRenderer renderer = HtmlRenderer.builder().extensions(extensions).build();
        return renderer.render(parser.parse(markdown == null ? "" : markdown));
    }
}
