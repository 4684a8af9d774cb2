// Stand-in for the ER crawl API v1 (ER crawler service jar): number of crawlable items of a type.
package com.ds.apollo.er.crawler.service;

public class CrawlableItemCount {

    private String type;
    private Long count;

    public CrawlableItemCount withType(final String type) {
        this.type = type;
        return this;
    }

    public CrawlableItemCount withCount(final Long count) {
        this.count = count;
        return this;
    }

    public String getType() {
        return type;
    }

    public Long getCount() {
        return count;
    }
}
