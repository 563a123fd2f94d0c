package app.text;

import web.Connection;
import web.ConnectionException;
import web.MarkdownRenderer;

import java.io.IOException;

import org.jsoup.nodes.Document;

import app.notify.AppInfo;
import org.apache.commons.lang3.StringUtils;
import query.ElementList;

public class TitleFetcher
{
    /**
     * A blank URL returns "" without a request; otherwise the page is fetched with a 10-second
     * timeout and the app user agent.
     */
    public static String fetchTitle( String url ) throws IOException, ConnectionException
    {
        if ( StringUtils.isBlank( url ) )
        {
            return "";
        }

        Connection connection = MarkdownRenderer.connect( url ).timeout( 10000 );
        connection.setUserAgent( AppInfo.userAgent );
        Document doc = connection.get();

        String title;
        ElementList element = doc.select( "meta[property=og:title]" );

        // The og:title meta content is preferred; without it, Y1() supplies the title.
        if ( element == null || element.size() == 0 )
        {
            title = doc.Y1();
        }
        else
        {
            title = element.attr( "content" );
        }

        return title;
    }
}
