/*
 * Downloads a page with Jsoup and returns its og:title meta content, falling back to the document
 * title. The request runs on the calling thread, which on Android must not be the main thread.
 */
package app.text;

import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

import java.io.IOException;

import org.jsoup.nodes.Document;

import app.accounts.AppInfo;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.select.Elements;

public class TitleFetcher
{
    public static String fetchTitle( String url ) throws IOException, HttpStatusException
    {
        if ( StringUtils.isBlank( url ) )
        {
            // A blank URL returns "" without any network request.
            return "";
        }

        // Jsoup timeouts are in milliseconds, so the request waits at most 10 seconds.
        Connection connection = Jsoup.connect( url ).timeout( 10000 );
        connection.userAgent( AppInfo.getUserAgent() );
        // By Jsoup's default a non-success HTTP status throws HttpStatusException, and a timeout
        // or connection failure throws IOException.
        Document doc = connection.get();

        String title;
        Elements element = doc.select( "meta[property=og:title]" );

        // The og:title meta content is preferred; without it, doc.title() supplies the title.
        if ( element == null || element.size() == 0 )
        {
            title = doc.title();
        }
        else
        {
            // The content of the first matching element that has the attribute is used. If the
            // meta tag exists but none has content, the result is "" and there is no fallback to
            // the document title.
            title = element.attr( "content" );
        }

        return title;
    }
}
