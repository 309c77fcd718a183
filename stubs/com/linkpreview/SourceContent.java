// Replacement for the link preview library's page summary (the library is not served): what
// TextCrawler read from one page.
package com.linkpreview;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {
    String finalUrl = "";
    String cannonicalUrl = "";
    String title = "";
    String description = "";
    final List<String> images = new ArrayList<String>();

    /** The address the page was read from after redirects; "" when nothing could be read. */
    public String getFinalUrl() {
        return finalUrl;
    }

    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Image addresses as the page gives them, og:image first. */
    public List<String> getImages() {
        return images;
    }
}
