/*
 * Base commonmark NodeRenderer that claims only SpoilerNode, so the render method of a subclass is
 * handed nothing but spoiler nodes.
 */
package app.markup;

import java.util.Collections;
import java.util.Set;

import org.commonmark.node.Node;
import org.commonmark.renderer.NodeRenderer;
import spoiler.SpoilerNode;

abstract class AbstractNodeRenderer implements NodeRenderer
    {
        @Override
        public Set<Class<? extends Node>> getNodeTypes()
        {
            return Collections.singleton( SpoilerNode.class );
        }
    }
