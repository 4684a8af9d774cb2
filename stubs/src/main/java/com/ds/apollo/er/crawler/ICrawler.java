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

    String startIncrementalCrawl(String tenant, String activity, Map<String, String> extra);

    String startInitialCrawl(boolean reset, String tenant, String activity, Map<String, String> extra);

    String startInitialCrawl(boolean reset, CrawlFilters filters, String tenant, String activity, Map<String, String> extra);

    String startMaintenanceCrawl(CrawlFilters filters, String tenant, String activity, boolean clearEventMonitor, Map<String, String> extra);

    String startMaintenanceCrawl(Function<String, ICrawlEndPoint> crawlEndPointFactory, CrawlFilters filters, String tenant, String activity,
            boolean clearEventMonitor, Map<String, String> extra);

    String startMonitoredIncrementalCrawl(String tenant, String activity, long maxMonitorIntervalInMilli, Map<String, String> extra);

    String startMonitoredInitialCrawl(boolean reset, String tenant, String activity, long maxMonitorIntervalInMilli, Map<String, String> extra);

    String startMonitoredInitialCrawl(boolean reset, CrawlFilters filters, String tenant, String activity, long maxMonitorIntervalInMilli,
            Map<String, String> extra);

    String startMonitoredMaintenanceCrawl(CrawlFilters filters, String tenant, String activity, boolean clearEventMonitor,
            long maxMonitorIntervalInMilli, Map<String, String> extra);

    String startMonitoredMaintenanceCrawl(Function<String, ICrawlEndPoint> crawlEndPointFactory, CrawlFilters filters, String tenant,
            String activity, boolean clearEventMonitor, long maxMonitorIntervalInMilli, Map<String, String> extra);
}
