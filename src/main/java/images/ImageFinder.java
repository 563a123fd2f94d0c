package images;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Picks an image for a page that names none in its meta tags.
 */
public class ImageFinder {

    /**
     * The first image in the page body that has a source, as an absolute URL; "" when there is
     * none.
     */
    public static String findImage(Document doc) {
        if (doc == null) {
            return "";
        }
        for (Element image : doc.select("body img[src]")) {
            String src = image.absUrl("src");
            if (StringUtils.isBlank(src)) {
                src = image.attr("src");
            }
            if (!StringUtils.isBlank(src)) {
                return src;
            }
        }
        return "";
    }
}
