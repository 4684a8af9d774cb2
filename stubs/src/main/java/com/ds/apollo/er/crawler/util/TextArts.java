// Stand-in for the ER crawler utils: a text banner for the logs.
package com.ds.apollo.er.crawler.util;

public class TextArts {

    // The text centred in a frame of '=', width wide (wider if the text needs it).
    public static String generateArt(final String text, final int width) {
        final int innerWidth = Math.max(width - 2, text.length() + 2);
        final int left = (innerWidth - text.length()) / 2;
        final String border = "=".repeat(innerWidth + 2);
        return String.join(System.lineSeparator(), border, "=" + " ".repeat(left) + text + " ".repeat(innerWidth - left - text.length()) + "=", border);
    }

    private TextArts() {
    }
}
