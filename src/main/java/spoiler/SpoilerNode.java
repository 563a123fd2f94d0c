package spoiler;

import org.commonmark.node.CustomNode;

/**
 * Markdown text marked as a spoiler; it stays hidden until the reader reveals it.
 */
public class SpoilerNode extends CustomNode {
}
