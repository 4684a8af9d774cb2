// Stand-in for the ER crawl API v1 end-point configuration (ER crawler service jar): the crawl end point registered for a tenant.
package com.ds.apollo.er.crawler.service.config;

public class TenantCrawlConfiguration {

    private String name;
    private CrawlEndPointConfiguration crawlEndPointConfiguration;

    public TenantCrawlConfiguration withName(final String name) {
        this.name = name;
        return this;
    }

    public TenantCrawlConfiguration withCrawlEndPointConfiguration(final CrawlEndPointConfiguration crawlEndPointConfiguration) {
        this.crawlEndPointConfiguration = crawlEndPointConfiguration;
        return this;
    }

    public String getName() {
        return name;
    }

    public CrawlEndPointConfiguration getCrawlEndPointConfiguration() {
        return crawlEndPointConfiguration;
    }
}
