package app.article;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;

/**
 * Fetches a page and picks out its article: the article element when the page has one, otherwise
 * the element whose own paragraphs hold the most text.
 */
public class ArticleFetcher {

    /**
     * @param resolve whether redirects are followed to the final page
     */
    public FetchResult fetch(String url, int timeoutMs, boolean resolve) throws IOException {
        Document doc = Jsoup.connect(url).timeout(timeoutMs).followRedirects(resolve).get();
        Element content = doc.selectFirst("article");
        if (content == null) {
            content = findDensest(doc);
        }
        return new FetchResult(doc.title(), content == null ? "" : content.html());
    }

    private static Element findDensest(Document doc) {
        Element best = null;
        int bestLength = 0;
        for (Element p : doc.select("p")) {
            Element parent = p.parent();
            if (parent == null) {
                continue;
            }
            int length = 0;
            for (Element child : parent.children()) {
                if ("p".equals(child.tagName())) {
                    length += child.text().length();
                }
            }
            if (length > bestLength) {
                bestLength = length;
                best = parent;
            }
        }
        return best != null ? best : doc.body();
    }
}
