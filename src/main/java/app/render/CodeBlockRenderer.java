/*
 * Writes a code element's cleaned text either between marker lines or through a four-space writer,
 * chosen by whether the current list item option is enabled.
 */
package app.render;

import java.io.IOException;

import app.markdown.MarkdownPrintWriter;
import app.markdown.TextPadding;
import options.Options.ListItemInfo;

public class CodeBlockRenderer extends NodeRenderer {
    @Override
    public void render(Renderer renderer, org.jsoup.nodes.Element node, RenderContext ctx) throws IOException {

        ListItemInfo current = ctx.options.getCurrentItem();

        if (current.isEnabled()) {
            // The fence is the item's marker repeated markerCount times. For example, marker '~'
            // with markerCount 3 gives "~~~", which is printed above and below the code.
            String prefix = TextPadding.repeatChar(current.getMarker(), ctx.options.markerCount);
            MarkdownPrintWriter writer = ctx.writer;
            writer.nest();

            writer.println(prefix);
            writer.write(ctx.cleaner.cleanCode(node));
            writer.println();
            writer.print(prefix);

            ctx.writer.unnest();

        } else {
            // Otherwise the code goes through a wrapping writer with a four-space suffix, and
            // nesting brackets the write as in the other branch.
            ctx.writer.nest();

            // Four spaces
            new MarkdownPrintWriter(ctx.writer)
                    .withSuffix("    ")
                    .write(ctx.cleaner.cleanCode(node));

            ctx.writer.unnest();
        }
    }
}
