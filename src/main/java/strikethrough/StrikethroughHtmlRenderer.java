package strikethrough;

import java.util.Collections;
import java.util.Map;

import node.ExceptionWrapper;

import html.HtmlWriter;
import html.ResourceUtils;

public class StrikethroughHtmlRenderer extends AbstractStrikethroughRenderer {

    private final ResourceUtils context;
    private final HtmlWriter writer;

    public StrikethroughHtmlRenderer(ResourceUtils context) {
        this.context = context;
        this.writer = context.getWriter();
    }

    private void removeChildren(ExceptionWrapper node) {
        ExceptionWrapper child = node.getFirstChild();
        while (child != null) {
            // Take the next sibling first so the walk still continues if rendering moves or
            // detaches the child.
            ExceptionWrapper next = child.getNext();
            context.render(child);
            child = next;
        }
    }

    @Override
    public void render(ExceptionWrapper node) {
        // Starts from no attributes; any that extendAttributes adds end up on the del tag.
        Map<String, String> attributes = context.extendAttributes(node, Collections.emptyMap());
        writer.tagWithAttributes("del", attributes);
        removeChildren(node);
        writer.tag("/del");
    }
}
