// Stand-in for the ER crawl API v1 (ER crawler service jar): the operations of the ER v1 crawl API.
package com.ds.apollo.er.crawler.service;

import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.config.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.LoggingConfiguration;
import com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration;
import com.ds.apollo.er.crawler.service.config.TenantCrawlConfigurationList;
import java.util.List;

public interface CrawlApi {

    ICrawlerEnvironment getCrawlerEnvironment();

    CrawlerConfiguration getCrawlerConfiguration() throws CrawlApiErrorException;

    CrawlerStatus getCrawlerStatus() throws CrawlApiErrorException;

    List<CrawlJobStatus> getCrawlJobsStatuses(String tenant) throws CrawlApiErrorException;

    CrawlJobStatus getCrawlJobStatus(String crawlJobId) throws CrawlApiErrorException;

    IndexDataModel getCrossTenantIndexDataModel(Boolean bypassCache) throws CrawlApiErrorException;

    LoggingConfiguration getLoggingConfiguration() throws CrawlApiErrorException;

    IndexDataModel getTenantIndexDataModel(Boolean includeAdaptiveColumn, Boolean bypassCache, String tenant)
            throws CrawlApiErrorException;

    TenantStatus getTenantStatus(String tenant) throws CrawlApiErrorException;

    List<TenantStatus> getTenantStatuses(List<String> tenants) throws CrawlApiErrorException;

    Boolean isCrawlJobDone(String crawlJobId, String tenant) throws CrawlApiErrorException;

    TenantCrawlConfigurationList listRegisteredTenants() throws CrawlApiErrorException;

    void monitorCrawl(String crawlJobId, String tenant) throws CrawlApiErrorException;

    void registerOrUpdateTenant(TenantCrawlConfiguration tenantCrawlConfiguration) throws CrawlApiErrorException;

    void setCrawlerConfiguration(CrawlerConfiguration crawlerConfiguration) throws CrawlApiErrorException;

    void setLoggingConfiguration(LoggingConfiguration loggingConfiguration) throws CrawlApiErrorException;

    StartCrawlAnswer startCrawl(CrawlStrategy crawlStrategy, String tenant) throws CrawlApiErrorException;

    StartCrawlAnswer startCrawlWithExtraParameters(List<Parameter> extraParameters, CrawlStrategy crawlStrategy, String tenant)
            throws CrawlApiErrorException;

    StartCrawlAnswer startMonitoredCrawl(Long maxMonitorIntervalInMilli, CrawlStrategy crawlStrategy, String tenant)
            throws CrawlApiErrorException;

    StartCrawlAnswer startMonitoredCrawlWithExtraParameters(List<Parameter> extraParameters, Long maxMonitorIntervalInMilli,
            CrawlStrategy crawlStrategy, String tenant) throws CrawlApiErrorException;

    void stopCrawl(String crawlJobId, String tenant) throws CrawlApiErrorException;

    void unregisterTenant(String tenant) throws CrawlApiErrorException;
}
