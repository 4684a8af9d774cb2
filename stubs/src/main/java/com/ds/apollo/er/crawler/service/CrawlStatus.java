// Stand-in for the ER crawl API v1 (ER crawler service jar): base of the status of the crawl of one tenant.
package com.ds.apollo.er.crawler.service;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.SIMPLE_NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(IncrementalCrawlStatus.class),
        @JsonSubTypes.Type(InitialCrawlStatus.class),
        @JsonSubTypes.Type(MaintenanceCrawlStatus.class)})
public abstract class CrawlStatus {

    private String tenant;
    private Long nbLoadedRecords;
    private Long nbLoadedDependentRecords;
    private Long nbLoadFailures;
    private Long crawlCreationTimeInEpochMilli;
    private Long crawlStartTimeInEpochMilli;
    private Long crawlEndTimeInEpochMilli;
    private RuntimeError executionError;

    public void setTenant(final String tenant) {
        this.tenant = tenant;
    }

    public void setNbLoadedRecords(final Long nbLoadedRecords) {
        this.nbLoadedRecords = nbLoadedRecords;
    }

    public void setNbLoadedDependentRecords(final Long nbLoadedDependentRecords) {
        this.nbLoadedDependentRecords = nbLoadedDependentRecords;
    }

    public void setNbLoadFailures(final Long nbLoadFailures) {
        this.nbLoadFailures = nbLoadFailures;
    }

    public void setCrawlCreationTimeInEpochMilli(final Long crawlCreationTimeInEpochMilli) {
        this.crawlCreationTimeInEpochMilli = crawlCreationTimeInEpochMilli;
    }

    public void setCrawlStartTimeInEpochMilli(final Long crawlStartTimeInEpochMilli) {
        this.crawlStartTimeInEpochMilli = crawlStartTimeInEpochMilli;
    }

    public void setCrawlEndTimeInEpochMilli(final Long crawlEndTimeInEpochMilli) {
        this.crawlEndTimeInEpochMilli = crawlEndTimeInEpochMilli;
    }

    public void setExecutionError(final RuntimeError executionError) {
        this.executionError = executionError;
    }
}
