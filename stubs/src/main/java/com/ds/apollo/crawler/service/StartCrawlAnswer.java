// Stand-in for the generic crawl API v1 (apollo crawler service jar): answer of a start crawl call.
package com.ds.apollo.crawler.service;

public class StartCrawlAnswer {

    private String crawlJobId;

    public StartCrawlAnswer withCrawlJobId(final String crawlJobId) {
        this.crawlJobId = crawlJobId;
        return this;
    }
}
