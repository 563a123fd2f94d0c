/*
 * Prints the text that the cleaner produces for a link element. When that text is non-empty and a
 * title attribute exists, it registers the title against that text; an empty result writes and
 * registers nothing.
 */
package app.render;

public class LinkRenderer extends NodeRenderer {
    @Override
    public void render(Renderer renderer, org.jsoup.nodes.Element node, RenderContext ctx) {
       String href = ctx.cleaner.clean(node);
       if (href.length() > 0) {
           ctx.writer.print(href);
           String title = node.attr("title");
           if (title.length() > 0) {
               ctx.registerTitle(href, title);
           }
       }
    }
}
