/*
 * Adds no members; it only marks a subtype of Extension.
 */
package extension;

import init.Extension;

public interface MarkdownExtension extends Extension {
}
