// Stand-in for the ER crawl API v1 (ER crawler service jar): answer of a start crawl call.
package com.ds.apollo.er.crawler.service;

public class StartCrawlAnswer {

    private String crawlJobId;

    public StartCrawlAnswer withCrawlJobId(final String crawlJobId) {
        this.crawlJobId = crawlJobId;
        return this;
    }

    public String getCrawlJobId() {
        return crawlJobId;
    }
}
