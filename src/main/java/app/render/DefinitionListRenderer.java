/*
 * Turns a dl element into definition-list text. Each dt's children render inline and end with a
 * line break, and each dd renders as block content after a ":   " marker. Children that are
 * neither dt nor dd are skipped.
 */
package app.render;

import java.io.IOException;

import app.markdown.MarkdownPrintWriter;

public class DefinitionListRenderer extends NodeRenderer {

    @Override
    public void render(Renderer renderer, org.jsoup.nodes.Element node, RenderContext ctx) throws IOException {
        MarkdownPrintWriter writer = ctx.writer;
        writer.nest();

        boolean firstChild = true;
        // set after a definition, cleared by the next term
        boolean afterDefinition = false;
        for (org.jsoup.nodes.Element child : node.children()) {
            if (child.tagName().equals("dt")) {
                if (firstChild) {
                    firstChild = false;
                } else {

                    // Each term after the first child closes the previous nested block and opens a
                    // fresh one; the unnest after the loop closes the last one.
                    writer.unnest();
                    writer.nest();
                }

                ctx.renderChildren(this, child, ctx.inlineRenderers);
                writer.println();
                afterDefinition = false;
            } else if (child.tagName().equals("dd")) {
                // A leading dd also clears firstChild, so a term after it still starts a new
                // nested block.
                if (firstChild) {
                    firstChild = false;
                }
                // Consecutive definitions under one term are separated by an extra line break; a
                // term resets this.
                if (afterDefinition) {
                    writer.println();
                }
                writer.print(":   ");

                // The definition body goes through a writer with a four-space suffix, the same
                // width as ":   ". ctx.writer is then restored, so later siblings use the list's
                // writer.
                ctx.writer = new MarkdownPrintWriter(writer)
                        .withSuffixFlag("    ", true);
                ctx.renderChildren(this, child, ctx.blockRenderers);
                ctx.writer = writer;
                afterDefinition = true;
            }
        }

        writer.unnest();
    }
}
