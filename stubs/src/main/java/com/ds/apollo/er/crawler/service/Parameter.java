// Stand-in for the ER crawl API v1 (ER crawler service jar): an extra key/value parameter of a start crawl call.
package com.ds.apollo.er.crawler.service;

public class Parameter {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
