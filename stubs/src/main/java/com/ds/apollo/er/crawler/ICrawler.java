// Stand-in for the crawler engine: the crawler's interface (tenant registrations, crawl jobs, statuses, crawl resources).
package com.ds.apollo.er.crawler;

import com.ds.apollo.er.crawler.db.tenant.TenantStats;
import com.ds.apollo.er.crawler.endpoint.ICrawlEndPoint;
import com.ds.apollo.er.crawler.job.CrawlFilters;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface ICrawler extends AutoCloseable {

    @Override
    void close();

    String getId();

    ICrawlerStatus getStatus();

    ITenantStatus getTenantStatus(String tenant, String activity);

    List<ITenantStatus> getTenantStatuses(boolean onlyRegistered);

    Map<String, ITenantStatus> getTenantStatuses(String activity, boolean onlyRegistered);

    TenantStats getTenantStats(String tenant, String activity);

    Map<String, TenantStats> getTenantStats(String activity, boolean onlyRegistered);

    void registerOrUpdateTenant(String tenant, String activity, Function<String, ICrawlEndPoint> crawlEndPointFactory);

    void unregisterTenant(String tenant, String activity);

    boolean isCrawlJobDone(String crawlJobId, String tenant);

    void monitorCrawl(String crawlJobId, String tenant);

    void stopCrawl(String crawlJobId, String tenant);

    void deleteCrawlResources(String tenant, String activity);

    void moveCrawlResources(String tenant, String srcActivity, String destActivity);

    String startMonitoredIncrementalCrawl(String tenant, String activity, long maxMonitorIntervalInMilli, Map<String, String> extra);

    String startMonitoredInitialCrawl(boolean reset, CrawlFilters filters, String tenant, String activity, long maxMonitorIntervalInMilli,
            Map<String, String> extra);

    String startMonitoredMaintenanceCrawl(Function<String, ICrawlEndPoint> crawlEndPointFactory, CrawlFilters filters, String tenant,
            String activity, boolean clearEventMonitor, long maxMonitorIntervalInMilli, Map<String, String> extra);

    // The other ways to start: a null filters crawls every record kind, a null factory sends to the registered end point, 0 is not monitored.
    default String startIncrementalCrawl(final String tenant, final String activity, final Map<String, String> extra) {
        return startMonitoredIncrementalCrawl(tenant, activity, 0L, extra);
    }

    default String startInitialCrawl(final boolean reset, final String tenant, final String activity, final Map<String, String> extra) {
        return startMonitoredInitialCrawl(reset, null, tenant, activity, 0L, extra);
    }

    default String startInitialCrawl(final boolean reset, final CrawlFilters filters, final String tenant, final String activity,
            final Map<String, String> extra) {
        return startMonitoredInitialCrawl(reset, filters, tenant, activity, 0L, extra);
    }

    default String startMonitoredInitialCrawl(final boolean reset, final String tenant, final String activity, final long maxMonitorIntervalInMilli,
            final Map<String, String> extra) {
        return startMonitoredInitialCrawl(reset, null, tenant, activity, maxMonitorIntervalInMilli, extra);
    }

    default String startMaintenanceCrawl(final CrawlFilters filters, final String tenant, final String activity, final boolean clearEventMonitor,
            final Map<String, String> extra) {
        return startMonitoredMaintenanceCrawl(null, filters, tenant, activity, clearEventMonitor, 0L, extra);
    }

    default String startMaintenanceCrawl(final Function<String, ICrawlEndPoint> crawlEndPointFactory, final CrawlFilters filters,
            final String tenant, final String activity, final boolean clearEventMonitor, final Map<String, String> extra) {
        return startMonitoredMaintenanceCrawl(crawlEndPointFactory, filters, tenant, activity, clearEventMonitor, 0L, extra);
    }

    default String startMonitoredMaintenanceCrawl(final CrawlFilters filters, final String tenant, final String activity,
            final boolean clearEventMonitor, final long maxMonitorIntervalInMilli, final Map<String, String> extra) {
        return startMonitoredMaintenanceCrawl(null, filters, tenant, activity, clearEventMonitor, maxMonitorIntervalInMilli, extra);
    }
}
