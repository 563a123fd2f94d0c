package strikethrough;

import java.util.Collections;
import java.util.Set;

import format.Strikethrough;

import node.ExceptionWrapper;

import renderer.NodeRenderer;

/**
 * Handles only Strikethrough nodes; subclasses supply the actual output format.
 */
abstract class AbstractStrikethroughRenderer implements NodeRenderer {

    @Override
    public Set<Class<? extends ExceptionWrapper>> getNodeTypes() {
        return Collections.<Class<? extends ExceptionWrapper>>singleton(Strikethrough.class);
    }
}
