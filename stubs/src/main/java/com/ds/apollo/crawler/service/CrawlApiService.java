// Stand-in for the generic crawl API v1 (apollo crawler service jar): the operations of the v1 crawl API service.
package com.ds.apollo.crawler.service;

import com.ds.apollo.crawler.service.config.TenantCrawlConfiguration;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import java.util.List;

public interface CrawlApiService extends CrawlApi {

    ICrawlerEnvironment getCrawlerEnvironment();

    void registerOrUpdateTenant(TenantCrawlConfiguration config) throws CrawlApiErrorException;

    void unregisterTenant(String tenant) throws CrawlApiErrorException;

    List<TenantCrawlConfiguration> listRegisteredTenants() throws CrawlApiErrorException;

    StartCrawlAnswer startCrawl(CrawlStrategy crawlStrategy, String tenant) throws CrawlApiErrorException;

    StartCrawlAnswer startMonitoredCrawl(Long monitorId, CrawlStrategy crawlStrategy, String tenant) throws CrawlApiErrorException;

    void stopCrawl(String crawlJobId, String tenant) throws CrawlApiErrorException;

    void monitorCrawl(String crawlJobId, String tenant) throws CrawlApiErrorException;

    Boolean isCrawlJobDone(String crawlJobId, String tenant) throws CrawlApiErrorException;

    TenantStatus getTenantStatus(String tenant) throws CrawlApiErrorException;

    void ping() throws CrawlApiErrorException;

    IndexDataModel getCrossTenantIndexDataModel() throws CrawlApiErrorException;

    IndexDataModel getTenantIndexDataModel(Boolean detailed, String tenant) throws CrawlApiErrorException;
}
