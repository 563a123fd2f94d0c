package app.markup;

import org.commonmark.Extension;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Adds spoilers to the parser and the HTML renderer.
 */
public class SpoilerExtension implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension
    {
        private SpoilerExtension()
        {
        }

        public static Extension create()
        {
            return new SpoilerExtension();
        }

        @Override
        public void extend( Parser.Builder parserBuilder )
        {
            parserBuilder.customDelimiterProcessor( new DelimiterHandler() );
        }

        @Override
        public void extend( HtmlRenderer.Builder rendererBuilder )
        {
            rendererBuilder.nodeRendererFactory( SpoilerRenderer::new );
        }
    }
