/*
 * Serves as the base for element renderers. It supplies fallbacks that write an element as raw
 * HTML and a text node as cleaned text, plus a helper that renders children through a temporarily
 * prefixed writer.
 */
package app.render;

import java.io.IOException;
import java.util.Map;

import app.markdown.MarkdownPrintWriter;

public abstract class NodeRenderer implements Renderer {
    @Override
    public void renderElement(org.jsoup.nodes.Element element, RenderContext ctx) throws IOException {

        // Block elements go through printNested with jsoup's usual output. Inline ones are written
        // with pretty printing off, so jsoup adds no line breaks or indentation inside running
        // text.
        if (element.isBlock()) {
            ctx.writer.printNested(element.toString());
        } else {
            org.jsoup.nodes.Document outputSettings = element.ownerDocument();
            boolean prettyOn = outputSettings.outputSettings().prettyPrint();
            outputSettings.outputSettings().prettyPrint(false);
            ctx.writer.write(element.toString());
            // The document's previous setting is put back, because output settings belong to the
            // owner document and apply to all of its elements.
            outputSettings.outputSettings().prettyPrint(prettyOn);
        }
    }

    @Override
    public void renderText(org.jsoup.nodes.TextNode text, RenderContext ctx) throws IOException {
        ctx.writer.write(ctx.cleaner.clean(text));
    }

    protected void renderWithPrefix(String prefix, org.jsoup.nodes.Element node, RenderContext ctx, Map<String, Renderer> renderers) throws IOException
    {
        // ctx.writer is swapped for a wrapping writer while the children render, then the original
        // is restored so siblings and the caller write without the prefix.
        MarkdownPrintWriter existing = ctx.writer;
        ctx.writer = new MarkdownPrintWriter(existing)
                .withSuffix(prefix);
        ctx.renderChildren(this, node, renderers);
        ctx.writer = existing;
    }
}
