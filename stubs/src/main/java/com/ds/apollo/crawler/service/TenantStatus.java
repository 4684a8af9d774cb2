// Stand-in for the generic crawl API v1 (apollo crawler service jar): crawl status of a tenant.
package com.ds.apollo.crawler.service;

import java.util.List;

public class TenantStatus {

    private String tenant;
    private Boolean active;
    private Boolean registered;
    private Boolean crawlInitialized;
    private List<CrawlableItemCount> crawlableItemCounts;

    public TenantStatus withTenant(final String tenant) {
        this.tenant = tenant;
        return this;
    }

    public TenantStatus withActive(final Boolean active) {
        this.active = active;
        return this;
    }

    public TenantStatus withRegistered(final Boolean registered) {
        this.registered = registered;
        return this;
    }

    public TenantStatus withCrawlInitialized(final Boolean crawlInitialized) {
        this.crawlInitialized = crawlInitialized;
        return this;
    }

    public TenantStatus withCrawlableItemCounts(final List<CrawlableItemCount> crawlableItemCounts) {
        this.crawlableItemCounts = crawlableItemCounts;
        return this;
    }
}
