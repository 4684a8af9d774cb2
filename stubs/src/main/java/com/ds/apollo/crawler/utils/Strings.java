// Stand-in for the crawler utils library: string argument checks.
package com.ds.apollo.crawler.utils;

public class Strings {

    public static String requireNotNullOrEmpty(final String value, final String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("'" + name + "' must not be null nor empty");
        }
        return value;
    }

    protected Strings() {
    }
}
