// Stand-in for the ER crawler utils: a text banner for the logs.
package com.ds.apollo.er.crawler.util;

public class TextArts {

    public static String generateArt(final String text, final int width) {
        final String t = text == null ? "" : text;
        final int len = t.codePointCount(0, t.length());
        final int w = Math.max(width, len + 4);
        final int left = (w - 2 - len) / 2;
        final int right = w - 2 - len - left;
        final String border = "=".repeat(w);
        final String nl = System.lineSeparator();
        return border + nl + "=" + " ".repeat(left) + t + " ".repeat(right) + "=" + nl + border;
    }

    private TextArts() {
    }
}
