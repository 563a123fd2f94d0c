/*
 * Writes a Strikethrough node as a del element: the open tag, then each child rendered through the
 * shared context, then the close tag.
 */
package strikethrough;

import java.util.Collections;
import java.util.Map;

import org.commonmark.node.Node;

import org.commonmark.renderer.html.HtmlWriter;
import org.commonmark.renderer.html.HtmlNodeRendererContext;

public class StrikethroughHtmlRenderer extends AbstractStrikethroughRenderer {

    private final HtmlNodeRendererContext context;
    private final HtmlWriter writer;

    public StrikethroughHtmlRenderer(HtmlNodeRendererContext context) {
        this.context = context;
        this.writer = context.getWriter();
    }

    /**
     * Renders each child in order rather than removing it; next is read before rendering so the
     * walk continues from the saved sibling.
     */
    private void removeChildren(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNext();
            context.render(child);
            child = next;
        }
    }

    @Override
    public void render(Node node) {
        // Starts from an empty map, so any attributes come only from what the context adds.
        Map<String, String> attributes = context.extendAttributes(node, "del", Collections.emptyMap());
        writer.tag("del", attributes);
        removeChildren(node);
        writer.tag("/del");
    }
}
