// Stand-in for the generic crawl API v2 model: the ER crawl status of a tenant, with its count of events to crawl.
package com.ds.apollo.crawler.service.v2;

import java.util.List;

public class ERTenantStatus extends TenantStatus {

    private Long crawlableEventCount;

    public ERTenantStatus withActive(final Boolean active) {
        setActive(active);
        return this;
    }

    public ERTenantStatus withRegistered(final Boolean registered) {
        setRegistered(registered);
        return this;
    }

    public ERTenantStatus withActivity(final String activity) {
        setActivity(activity);
        return this;
    }

    public ERTenantStatus withCrawlInitialized(final Boolean crawlInitialized) {
        setCrawlInitialized(crawlInitialized);
        return this;
    }

    public ERTenantStatus withCrawlableItemCounts(final List<CrawlableItemCount> crawlableItemCounts) {
        setCrawlableItemCounts(crawlableItemCounts);
        return this;
    }

    public ERTenantStatus withCrawlableEventCount(final Long crawlableEventCount) {
        this.crawlableEventCount = crawlableEventCount;
        return this;
    }
}
