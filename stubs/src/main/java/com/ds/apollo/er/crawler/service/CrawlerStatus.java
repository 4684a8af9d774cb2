// Stand-in for the ER crawl API v1 (ER crawler service jar): status of the crawler, its crawl jobs and its tenants.
package com.ds.apollo.er.crawler.service;

import java.util.List;

public class CrawlerStatus {

    private Long startTimeInEpochMilli;
    private List<CrawlJobStatus> crawlJobsStatuses;
    private List<TenantStatus> tenantStatuses;

    public void setStartTimeInEpochMilli(final Long startTimeInEpochMilli) {
        this.startTimeInEpochMilli = startTimeInEpochMilli;
    }

    public void setCrawlJobsStatuses(final List<CrawlJobStatus> crawlJobsStatuses) {
        this.crawlJobsStatuses = crawlJobsStatuses;
    }

    public void setTenantStatuses(final List<TenantStatus> tenantStatuses) {
        this.tenantStatuses = tenantStatuses;
    }
}
