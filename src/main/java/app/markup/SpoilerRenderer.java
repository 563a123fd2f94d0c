/*
 * Writes each SpoilerNode as a <spoiler>...</spoiler> element. The attributes come from the
 * context's attribute extension, and the children go back through the context, so each child node
 * is rendered by whichever renderer handles its type.
 */
package app.markup;

import java.util.Collections;
import java.util.Map;

import org.commonmark.renderer.html.HtmlNodeRendererContext;
import org.commonmark.renderer.html.HtmlWriter;
import org.commonmark.node.Node;

public class SpoilerRenderer extends AbstractNodeRenderer
    {
        private final HtmlNodeRendererContext context;
        private final HtmlWriter writer;

        public SpoilerRenderer( HtmlNodeRendererContext context )
        {
            this.context = context;
            this.writer = context.getWriter();
        }

        @Override
        public void render( Node node )
        {
            // extendAttributes lets any registered attribute providers add to the empty base
            // attribute map for the "spoiler" tag.
            Map<String, String> map = context.extendAttributes( node, "spoiler", Collections.emptyMap() );
            writer.tag( "spoiler", map );
            renderChildren( node );
            writer.tag( "/spoiler" );
        }

        private void renderChildren( Node parent )
        {
            Node node = parent.getFirstChild();

            while ( node != null )
            {
                Node next = node.getNext();
                // Children are rendered in document order between the opening and closing tags.
                context.render( node );
                node = next;
            }
        }
    }
