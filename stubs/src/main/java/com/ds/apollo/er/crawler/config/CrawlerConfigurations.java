// Stand-in for the ER crawler library: the default crawler configurations (standalone and 3DSpace).
package com.ds.apollo.er.crawler.config;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;

public final class CrawlerConfigurations {

    public static CrawlerConfiguration newDefaultCrawlerConfiguration() {
        final CrawlerConfiguration configuration = new CrawlerConfiguration();
        configuration.withNbParallelCrawlJobs(2);
        configuration.withMaxCompletedCrawlJobStatuses(100);
        configuration.withComputeTenantStats(true);
        configuration.withIncrementalCrawlIntervalInMilli(60_000L);
        configuration.withMaxEventsPerTransaction(1000);
        configuration.withNbDataLoaderThreads(2);
        configuration.withEnableOwnershipVectorsUpdaterService(false);
        return configuration;
    }

    public static CrawlerConfiguration new3DSpaceCrawlerConfiguration() {
        final CrawlerConfiguration configuration = newDefaultCrawlerConfiguration();
        configuration.withEnableOwnershipVectorsUpdaterService(true);
        return configuration;
    }

    private CrawlerConfigurations() {
    }
}
