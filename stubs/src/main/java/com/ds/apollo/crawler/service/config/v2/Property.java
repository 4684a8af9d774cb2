// Stand-in for the generic crawl API v2 model: a key/value property of an end point.
package com.ds.apollo.crawler.service.config.v2;

public class Property {

    private String key;
    private String value;

    public Property withKey(final String key) {
        this.key = key;
        return this;
    }

    public Property withValue(final String value) {
        this.value = value;
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
