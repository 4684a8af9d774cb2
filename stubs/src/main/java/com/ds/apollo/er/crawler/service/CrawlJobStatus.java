// Stand-in for the ER crawl API v1 (ER crawler service jar): status of a crawl job and of its per-tenant crawls.
package com.ds.apollo.er.crawler.service;

import java.util.List;

public class CrawlJobStatus {

    private String jobId;
    private String strategyClass;
    private Long jobCreationTimeInEpochMilli;
    private Long jobStartTimeInEpochMilli;
    private Long jobEndTimeInEpochMilli;
    private Boolean completed;
    private Boolean uncompleted;
    private Boolean canceled;
    private Boolean paused;
    private String pauseReason;
    private RuntimeError executionError;
    private List<CrawlStatus> tenantStatuses;

    public void setJobId(final String jobId) {
        this.jobId = jobId;
    }

    public void setStrategyClass(final String strategyClass) {
        this.strategyClass = strategyClass;
    }

    public void setJobCreationTimeInEpochMilli(final Long jobCreationTimeInEpochMilli) {
        this.jobCreationTimeInEpochMilli = jobCreationTimeInEpochMilli;
    }

    public void setJobStartTimeInEpochMilli(final Long jobStartTimeInEpochMilli) {
        this.jobStartTimeInEpochMilli = jobStartTimeInEpochMilli;
    }

    public void setJobEndTimeInEpochMilli(final Long jobEndTimeInEpochMilli) {
        this.jobEndTimeInEpochMilli = jobEndTimeInEpochMilli;
    }

    public void setCompleted(final Boolean completed) {
        this.completed = completed;
    }

    public void setUncompleted(final Boolean uncompleted) {
        this.uncompleted = uncompleted;
    }

    public void setCanceled(final Boolean canceled) {
        this.canceled = canceled;
    }

    public void setPaused(final Boolean paused) {
        this.paused = paused;
    }

    public void setPauseReason(final String pauseReason) {
        this.pauseReason = pauseReason;
    }

    public void setExecutionError(final RuntimeError executionError) {
        this.executionError = executionError;
    }

    public CrawlJobStatus withTenantStatuses(final List<CrawlStatus> tenantStatuses) {
        this.tenantStatuses = tenantStatuses;
        return this;
    }
}
