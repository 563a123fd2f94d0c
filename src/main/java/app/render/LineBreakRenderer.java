/*
 * Turns a line break element into two trailing spaces plus a newline, or into a plain newline when
 * the hardwraps option is set.
 */
package app.render;

public class LineBreakRenderer extends NodeRenderer {
    @Override
    public void render(Renderer renderer, org.jsoup.nodes.Element node, RenderContext ctx) {
        if (!ctx.options.hardwraps) {
            ctx.writer.println("  ");
        } else {
            ctx.writer.println();
        }
    }
}
