// Stand-in for the ER maintenance API v2 model: the crawler's start time, crawl jobs and tenants.
package com.ds.apollo.er.crawler.service.v2;

import com.ds.apollo.crawler.service.v2.CrawlJobStatus;
import com.ds.apollo.crawler.service.v2.TenantStatus;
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
