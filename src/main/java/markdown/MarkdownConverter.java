package markdown;

import com.vladsch.flexmark.html2md.converter.ExtensionConversion;
import com.vladsch.flexmark.html2md.converter.FlexmarkHtmlConverter;
import com.vladsch.flexmark.util.data.MutableDataSet;

import app.markdown.MarkdownOptions;

/**
 * Converts HTML into markdown. Strikethrough, tables and emphasis are written as markdown only when
 * the options turn them on, else as their plain text; other HTML is kept only when the HTML mode
 * keeps it.
 */
public class MarkdownConverter {

    private final FlexmarkHtmlConverter converter;

    public MarkdownConverter(MarkdownOptions options) {
        boolean emphasis = options.getEmphasisMode().getEmphasisEnabled();
        MutableDataSet settings = new MutableDataSet()
                .set(FlexmarkHtmlConverter.OUTPUT_UNKNOWN_TAGS, options.getHtmlMode().getKeepHtml())
                .set(FlexmarkHtmlConverter.SKIP_FENCED_CODE, !options.getFencedCodeMode().getEnabled())
                .set(FlexmarkHtmlConverter.EXT_INLINE_DEL, conversion(options.strikethrough))
                .set(FlexmarkHtmlConverter.EXT_TABLES, conversion(options.tables))
                .set(FlexmarkHtmlConverter.EXT_INLINE_STRONG, conversion(emphasis))
                .set(FlexmarkHtmlConverter.EXT_INLINE_EMPHASIS, conversion(emphasis))
                .set(FlexmarkHtmlConverter.EXTRACT_AUTO_LINKS, options.autoLinks)
                .set(FlexmarkHtmlConverter.TYPOGRAPHIC_QUOTES, options.smartypants)
                .set(FlexmarkHtmlConverter.TYPOGRAPHIC_SMARTS, options.smartypants);
        converter = FlexmarkHtmlConverter.builder(settings).build();
    }

    private static ExtensionConversion conversion(boolean asMarkdown) {
        return asMarkdown ? ExtensionConversion.MARKDOWN : ExtensionConversion.TEXT;
    }

    public String convert(String html) {
        return converter.convert(html);
    }
}
