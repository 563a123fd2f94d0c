/*
 * Base for strikethrough renderers: it fixes the handled node type, so each subclass supplies only
 * render.
 */
package strikethrough;

import java.util.Collections;
import java.util.Set;

import org.commonmark.ext.gfm.strikethrough.Strikethrough;

import org.commonmark.node.Node;

import org.commonmark.renderer.NodeRenderer;

abstract class AbstractStrikethroughRenderer implements NodeRenderer {

    @Override
    public Set<Class<? extends Node>> getNodeTypes() {
        // Strikethrough is the sole type in the set.
        return Collections.<Class<? extends Node>>singleton(Strikethrough.class);
    }
}
