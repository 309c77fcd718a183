// Replacement for the link preview library's crawler (the library is not served): fetches the
// page with jsoup off the main thread and reads its title, description, canonical address and
// images (Open Graph tags first, then the plain HTML ones). The callback hears onPre at once and
// onPos on the main thread; isNull is true when the page could not be read.
package com.linkpreview;

import android.os.Handler;
import android.os.Looper;

import com.android.m6.guestlogin.listener.LinkPreviewCallback;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TextCrawler {

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onPre();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SourceContent content = null;
                try {
                    content = read(url);
                } catch (Exception e) {
                    System.out.println("TextCrawler: " + e);
                }
                final SourceContent result = content;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(result, result == null);
                    }
                });
            }
        }).start();
    }

    private static SourceContent read(String url) throws Exception {
        Connection.Response response = Jsoup.connect(url).followRedirects(true).execute();
        Document page = response.parse();
        SourceContent content = new SourceContent();
        content.finalUrl = response.url().toString();
        content.title = first(meta(page, "og:title"), page.title());
        content.description = first(meta(page, "og:description"), meta(page, "description"));
        Element canonical = page.selectFirst("link[rel=canonical]");
        content.cannonicalUrl = first(meta(page, "og:url"), canonical == null ? "" : canonical.attr("href"), content.finalUrl);
        if (!meta(page, "og:image").isEmpty()) {
            content.images.add(meta(page, "og:image"));
        }
        for (Element image : page.select("img[src]")) {
            content.images.add(image.attr("src"));
        }
        return content;
    }

    private static String meta(Document page, String name) {
        Element tag = page.selectFirst("meta[property=" + name + "], meta[name=" + name + "]");
        return tag == null ? "" : tag.attr("content");
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
