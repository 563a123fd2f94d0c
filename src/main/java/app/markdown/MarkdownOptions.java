/*
 * Holds the settings a Markdown converter reads, as public mutable fields with defaults, plus
 * three enums that bundle each mode's flags so callers ask for a capability instead of comparing
 * constants. Instances come from the constructor or create() and are duplicated with copy(). The
 * mode and tag-set getters replace a null field with its default before returning, so code that
 * reads through them never gets null.
 */
package app.markdown;

import java.util.HashSet;
import java.util.Set;

public class MarkdownOptions implements Cloneable {
    public boolean hardWraps = false;
    public EmphasisMode emphasisMode = EmphasisMode.NORMAL;
    public boolean smartypants = false;
    public boolean strikethrough = false;
    public boolean tables = false;
    public HtmlMode htmlMode = HtmlMode.LEAVE_AS_HTML;
    public boolean footnotes = false;
    public boolean autoLinks = false;
    public boolean abbreviations = false;
    public boolean definitionLists = false;
    public boolean wikiLinks = false;
    public boolean taskLists = false;
    public boolean sanitize = false;
    public boolean breakOnNewline = false;
    public FencedCodeMode fencedCodeMode = FencedCodeMode.DISABLED;
    public int indentWidth = 10;
    /**
     * Holds block tag groups keyed by NamedSet, which compares by name only, so two groups with
     * the same name cannot both be stored here.
     */
    public Set<NamedSet> htmlBlockTags = new HashSet<>();

    public boolean enableXml = false;

    public MarkdownOptions() {
    }

    public static MarkdownOptions create() {
        return new MarkdownOptions();
    }

    /**
     * Object.clone makes a shallow copy: primitives and enum values are copied, but the copy
     * shares the same htmlBlockTags set, so adding to it through the copy also changes the
     * original. The catch cannot trigger because the class implements Cloneable.
     */
    public MarkdownOptions copy() {
        try {
            return (MarkdownOptions) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Should never happen");
        }
    }

    /**
     * The fields are public and can be set to null directly, so each getter writes the declared
     * default back into the field before returning it.
     */
    public FencedCodeMode getFencedCodeMode() {
        if (fencedCodeMode == null) fencedCodeMode = FencedCodeMode.DISABLED;
        return fencedCodeMode;
    }

    public Set<NamedSet> getHtmlBlockTags() {
        if (htmlBlockTags == null) htmlBlockTags = new HashSet<>();
        return htmlBlockTags;
    }

    public EmphasisMode getEmphasisMode() {
        if (emphasisMode == null) emphasisMode = EmphasisMode.NORMAL;
        return emphasisMode;
    }

    public HtmlMode getHtmlMode() {
        if (htmlMode == null) htmlMode = HtmlMode.LEAVE_AS_HTML;
        return htmlMode;
    }

    /**
     * Pairs whether fenced code is on with its fence character; DISABLED carries a space as its
     * marker.
     */
    public enum FencedCodeMode {
        DISABLED(false, ' '),
        ENABLED_TILDE(true, '~'),
        ENABLED_BACKTICK(true, '`');

        private final char marker;
        private final boolean enabled;

        FencedCodeMode(boolean addFencedCode, char markerChar) {
            enabled = addFencedCode;
            marker = markerChar;
        }

        public char getMarker() {
            return marker;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    public enum HtmlMode {
        REMOVE(true, false, false, false, false),
        LEAVE_AS_HTML(false, true, false, false, false),
        CONVERT_TO_CODE_BLOCK(false, false, true, true, true),
        MARKDOWN_EXTRA(false, false, true, false, false),
        MULTI_MARKDOWN(false, false, true, false, true);

        private final boolean removeHtml;
        private final boolean keepHtml;
        private final boolean markdownParsed;
        private final boolean multiMarkdownParsed;
        private final boolean codeBlockFenced;

        /**
         * Arguments come in a different order from the field declarations: the fourth is
         * codeBlockFenced and the fifth multiMarkdownParsed, so CONVERT_TO_CODE_BLOCK sets both
         * while MULTI_MARKDOWN sets only the fifth.
         */
        HtmlMode(boolean removeHtml, boolean keepHtml, boolean markdownParsed, boolean codeBlockFenced, boolean multiMarkdownParsed) {
            this.removeHtml = removeHtml;
            this.keepHtml = keepHtml;
            this.markdownParsed = markdownParsed;
            this.codeBlockFenced = codeBlockFenced;
            this.multiMarkdownParsed = multiMarkdownParsed;
        }

        public boolean getMultiMarkdown() {
            return multiMarkdownParsed;
        }

        public boolean getMarkdown() {
            return markdownParsed;
        }

        public boolean getKeepHtml() {
            return keepHtml;
        }

        public boolean getRemoveHtml() {
            return removeHtml;
        }

        public boolean getCodeBlockFenced() {
            return codeBlockFenced;
        }
    }

    /**
     * NORMAL and ADD_SPACES both keep emphasis and differ only in addSpaces; REMOVE_EMPHASIS turns
     * both flags off.
     */
    public enum EmphasisMode {
        NORMAL(true, false),
        ADD_SPACES(true, true),
        REMOVE_EMPHASIS(false, false);

        private final boolean emphasisEnabled;
        private final boolean addSpaces;

        EmphasisMode(boolean emphasisEnabled, boolean addSpaces) {
            this.emphasisEnabled = emphasisEnabled;
            this.addSpaces = addSpaces;
        }

        public boolean getAddSpaces() {
            return addSpaces;
        }

        public boolean getEmphasisEnabled() {
            return emphasisEnabled;
        }
    }
}
