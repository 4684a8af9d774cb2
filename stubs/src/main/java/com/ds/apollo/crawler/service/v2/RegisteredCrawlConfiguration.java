// Stand-in for the generic crawl API v2 model: the crawl configuration registered for a tenant and activity.
package com.ds.apollo.crawler.service.v2;

import com.ds.apollo.crawler.service.config.v2.CrawlConfiguration;

public class RegisteredCrawlConfiguration {

    private String tenant;
    private String activity;
    private CrawlConfiguration crawlConfiguration;

    public RegisteredCrawlConfiguration withTenant(final String tenant) {
        this.tenant = tenant;
        return this;
    }

    public RegisteredCrawlConfiguration withActivity(final String activity) {
        this.activity = activity;
        return this;
    }

    public RegisteredCrawlConfiguration withCrawlConfiguration(final CrawlConfiguration crawlConfiguration) {
        this.crawlConfiguration = crawlConfiguration;
        return this;
    }
}
