// Stand-in for the generic crawl API v2 model: the crawl configuration registered for a tenant and activity.
package com.ds.apollo.crawler.service.config.v2;

public class CrawlConfiguration {

    private CrawlEndPointConfiguration crawlEndPointConfiguration;

    public CrawlConfiguration withCrawlEndPointConfiguration(final CrawlEndPointConfiguration crawlEndPointConfiguration) {
        this.crawlEndPointConfiguration = crawlEndPointConfiguration;
        return this;
    }

    public CrawlEndPointConfiguration getCrawlEndPointConfiguration() {
        return crawlEndPointConfiguration;
    }
}
