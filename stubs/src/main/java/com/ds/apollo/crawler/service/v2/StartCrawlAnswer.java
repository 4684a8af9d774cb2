// Stand-in for the generic crawl API v2 model: the answer to a crawl start, naming the crawl job.
package com.ds.apollo.crawler.service.v2;

public class StartCrawlAnswer {

    private String crawlJobId;

    public StartCrawlAnswer withCrawlJobId(final String crawlJobId) {
        this.crawlJobId = crawlJobId;
        return this;
    }
}
