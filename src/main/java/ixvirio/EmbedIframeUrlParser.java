/*
 * Rewrites a URL by inserting embed_iframe after every "/c/" segment; a null input gives null.
 */
package ixvirio;

import org.apache.commons.lang3.StringUtils;

public class EmbedIframeUrlParser {
    public static String getEmbedIframeUrl(final String url){
        if(url == null){
            return null;
        }

        return StringUtils.replace(url, "/c/", "/c/embed_iframe/");
    }
}
