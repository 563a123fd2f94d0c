/*
 * A fallback renderer that writes nothing of its own and renders an element's children with the
 * block renderers, passing itself as the parent renderer.
 */
package app.render;

import java.io.IOException;

public class DefaultRenderer extends NodeRenderer {
    private static DefaultRenderer instance;

    protected DefaultRenderer() {
    }

    /**
     * Lazily creates one shared instance; the protected constructor still allows subclasses.
     */
    public static DefaultRenderer getInstance() {
        if (instance == null) {
            instance = new DefaultRenderer();
        }
        return instance;
    }

    @Override
    public void render(Renderer renderer, org.jsoup.nodes.Element node, RenderContext ctx) throws IOException {
        ctx.renderChildren(this, node, ctx.blockRenderers);
    }
}
