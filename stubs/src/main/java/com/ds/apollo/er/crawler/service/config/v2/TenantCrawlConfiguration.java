// Stand-in for the ER crawl configuration model v2: the crawl configuration of a tenant for an activity.
package com.ds.apollo.er.crawler.service.config.v2;

import com.ds.apollo.crawler.service.config.v2.CrawlConfiguration;

public class TenantCrawlConfiguration {

    private String tenant;
    private String activity;
    private CrawlConfiguration crawlConfiguration;

    public TenantCrawlConfiguration withTenant(final String tenant) {
        this.tenant = tenant;
        return this;
    }

    public TenantCrawlConfiguration withActivity(final String activity) {
        this.activity = activity;
        return this;
    }

    public TenantCrawlConfiguration withCrawlConfiguration(final CrawlConfiguration crawlConfiguration) {
        this.crawlConfiguration = crawlConfiguration;
        return this;
    }

    public String getTenant() {
        return tenant;
    }

    public String getActivity() {
        return activity;
    }

    public CrawlConfiguration getCrawlConfiguration() {
        return crawlConfiguration;
    }
}
