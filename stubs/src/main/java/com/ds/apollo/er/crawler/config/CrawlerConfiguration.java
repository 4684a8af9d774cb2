// Stand-in for the ER crawler configuration v1 model (ER crawler jar): the crawler's settings (null means the engine's default).
package com.ds.apollo.er.crawler.config;

public class CrawlerConfiguration {

    private Boolean computeTenantStats;
    private Boolean enableOwnershipVectorsUpdaterService;
    private String eventMonitorName;
    private Long incrementalCrawlIntervalInMilli;
    private Long lastModificationTimeInEpochMilli;
    private Integer maxCompletedCrawlJobStatuses;
    private Integer maxEventsPerTransaction;
    private Integer nbDataLoaderThreads;
    private Integer nbParallelCrawlJobs;

    public CrawlerConfiguration withComputeTenantStats(final Boolean computeTenantStats) {
        this.computeTenantStats = computeTenantStats;
        return this;
    }

    public CrawlerConfiguration withEnableOwnershipVectorsUpdaterService(final Boolean enableOwnershipVectorsUpdaterService) {
        this.enableOwnershipVectorsUpdaterService = enableOwnershipVectorsUpdaterService;
        return this;
    }

    public CrawlerConfiguration withEventMonitorName(final String eventMonitorName) {
        this.eventMonitorName = eventMonitorName;
        return this;
    }

    public CrawlerConfiguration withIncrementalCrawlIntervalInMilli(final Long incrementalCrawlIntervalInMilli) {
        this.incrementalCrawlIntervalInMilli = incrementalCrawlIntervalInMilli;
        return this;
    }

    public CrawlerConfiguration withLastModificationTimeInEpochMilli(final Long lastModificationTimeInEpochMilli) {
        this.lastModificationTimeInEpochMilli = lastModificationTimeInEpochMilli;
        return this;
    }

    public CrawlerConfiguration withMaxCompletedCrawlJobStatuses(final Integer maxCompletedCrawlJobStatuses) {
        this.maxCompletedCrawlJobStatuses = maxCompletedCrawlJobStatuses;
        return this;
    }

    public CrawlerConfiguration withMaxEventsPerTransaction(final Integer maxEventsPerTransaction) {
        this.maxEventsPerTransaction = maxEventsPerTransaction;
        return this;
    }

    public CrawlerConfiguration withNbDataLoaderThreads(final Integer nbDataLoaderThreads) {
        this.nbDataLoaderThreads = nbDataLoaderThreads;
        return this;
    }

    public CrawlerConfiguration withNbParallelCrawlJobs(final Integer nbParallelCrawlJobs) {
        this.nbParallelCrawlJobs = nbParallelCrawlJobs;
        return this;
    }

    public Boolean isComputeTenantStats() {
        return computeTenantStats;
    }

    public Boolean isEnableOwnershipVectorsUpdaterService() {
        return enableOwnershipVectorsUpdaterService;
    }

    public Long getIncrementalCrawlIntervalInMilli() {
        return incrementalCrawlIntervalInMilli;
    }

    public Long getLastModificationTimeInEpochMilli() {
        return lastModificationTimeInEpochMilli;
    }

    public Integer getMaxCompletedCrawlJobStatuses() {
        return maxCompletedCrawlJobStatuses;
    }

    public Integer getMaxEventsPerTransaction() {
        return maxEventsPerTransaction;
    }

    public Integer getNbDataLoaderThreads() {
        return nbDataLoaderThreads;
    }

    public Integer getNbParallelCrawlJobs() {
        return nbParallelCrawlJobs;
    }
}
