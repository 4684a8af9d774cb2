// Stand-in for the generic crawl API v2: the operations served under /er-crawler/api/2/crawl/{operation}.
package com.ds.apollo.crawler.service.v2;

import java.util.List;

public interface CrawlApi {

    ApiResponse<Void> deleteCrawlResources(DeleteCrawlResourcesParameters params) throws ApiException;

    ApiResponse<CrawlJobStatus> getCrawlJobStatus(GetCrawlJobStatusParameters params) throws ApiException;

    ApiResponse<List<CrawlJobStatus>> getCrawlJobsStatuses(GetCrawlJobsStatusesParameters params) throws ApiException;

    ApiResponse<IndexDataModel> getIndexDataModel(GetIndexDataModelParameters params) throws ApiException;

    ApiResponse<RegisteredCrawlConfiguration> getRegisteredCrawlConfiguration(GetRegisteredCrawlConfigurationParameters params)
            throws ApiException;

    ApiResponse<TenantStatus> getTenantStatus(GetTenantStatusParameters params) throws ApiException;

    ApiResponse<Boolean> isCrawlJobDone(IsCrawlJobDoneParameters params) throws ApiException;

    ApiResponse<Void> monitorCrawl(MonitorCrawlParameters params) throws ApiException;

    ApiResponse<Void> moveCrawlResources(MoveCrawlResourcesParameters params) throws ApiException;

    ApiResponse<Void> ping(PingParameters params) throws ApiException;

    ApiResponse<Void> registerOrUpdateCrawlConfiguration(RegisterOrUpdateCrawlConfigurationParameters params) throws ApiException;

    ApiResponse<StartCrawlAnswer> startCrawl(StartCrawlParameters params) throws ApiException;

    ApiResponse<StartCrawlAnswer> startMonitoredCrawl(StartMonitoredCrawlParameters params) throws ApiException;

    ApiResponse<Void> stopCrawl(StopCrawlParameters params) throws ApiException;

    ApiResponse<Void> unregisterCrawlConfiguration(UnregisterCrawlConfigurationParameters params) throws ApiException;
}
