// Stand-in for the generic crawl API v2 model: how many items of a type a tenant holds.
package com.ds.apollo.crawler.service.v2;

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
}
