/*
 * Renders a blockquote element by rendering its children as blocks inside a nested writer that
 * puts "> " on its lines.
 */
package app.render;

import java.io.IOException;

public class BlockquoteRenderer extends NodeRenderer {
    @Override
    public void render(Renderer renderer, org.jsoup.nodes.Element node, RenderContext ctx) throws IOException {
        ctx.writer.nest();
        this.renderWithPrefix("> ", node, ctx, ctx.blockRenderers);
        ctx.writer.unnest();
    }
}
