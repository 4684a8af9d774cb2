// Stand-in for the generic crawl API v2 model: the crawl status of a tenant for an activity.
package com.ds.apollo.crawler.service.v2;

import java.util.List;

public class TenantStatus {

    private String tenant;
    private String activity;
    private Boolean active;
    private Boolean registered;
    private Boolean crawlInitialized;
    private List<CrawlableItemCount> crawlableItemCounts;

    public void setTenant(final String tenant) {
        this.tenant = tenant;
    }

    public void setActivity(final String activity) {
        this.activity = activity;
    }

    public void setActive(final Boolean active) {
        this.active = active;
    }

    public void setRegistered(final Boolean registered) {
        this.registered = registered;
    }

    public void setCrawlInitialized(final Boolean crawlInitialized) {
        this.crawlInitialized = crawlInitialized;
    }

    public void setCrawlableItemCounts(final List<CrawlableItemCount> crawlableItemCounts) {
        this.crawlableItemCounts = crawlableItemCounts;
    }
}
