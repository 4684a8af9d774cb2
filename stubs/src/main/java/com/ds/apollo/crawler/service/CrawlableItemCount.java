// Stand-in for the generic crawl API v1 (apollo crawler service jar): number of crawlable items of a type.
package com.ds.apollo.crawler.service;

public class CrawlableItemCount {

    private String type;
    private Long count;

    public void setType(final String type) {
        this.type = type;
    }

    public void setCount(final Long count) {
        this.count = count;
    }
}
