// Replacement for snacktory's HtmlFetcher, which no registry here serves: fetches a page with
// jsoup and extracts its title and the text of its body.
package de.jetwick.snacktory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlFetcher {

    /**
     * Fetches url within timeout ms, following redirects when resolve is set.
     */
    public JResult fetchAndExtract(String url, int timeout, boolean resolve) throws Exception {
        Document page = Jsoup.connect(url).timeout(timeout).followRedirects(resolve).get();
        // Takes all body text, unlike snacktory, which picks out the main article text.
        return new JResult(page.title(), page.body().text());
    }
}
