// Stand-in for the crawler engine: a snapshot of the status of a crawl job.
package com.ds.apollo.er.crawler.job.status;

import java.util.List;
import java.util.Objects;

public final class CrawlJobStatus {

    private final String jobId;

    private final Class<?> strategyClass;

    private final long jobCreationTimeInEpochMilli;

    private final long jobStartTimeInEpochMilli;

    private final long jobEndTimeInEpochMilli;

    private final boolean completed;

    private final boolean canceled;

    private final boolean uncompleted;

    private final Throwable executionError;

    private final List<ICrawlStatus> tenantStatuses;

    // Exactly one of completed, canceled and uncompleted is true once the job is done; none of them before.
    public CrawlJobStatus(final String jobId, final Class<?> strategyClass, final long jobCreationTimeInEpochMilli,
            final long jobStartTimeInEpochMilli, final long jobEndTimeInEpochMilli, final boolean completed, final boolean canceled,
            final boolean uncompleted, final Throwable executionError, final List<ICrawlStatus> tenantStatuses) {
        this.jobId = Objects.requireNonNull(jobId, "jobId");
        this.strategyClass = strategyClass;
        this.jobCreationTimeInEpochMilli = jobCreationTimeInEpochMilli;
        this.jobStartTimeInEpochMilli = jobStartTimeInEpochMilli;
        this.jobEndTimeInEpochMilli = jobEndTimeInEpochMilli;
        this.completed = completed;
        this.canceled = canceled;
        this.uncompleted = uncompleted;
        this.executionError = executionError;
        this.tenantStatuses = List.copyOf(Objects.requireNonNull(tenantStatuses, "tenantStatuses"));
    }

    public String getJobId() {
        return this.jobId;
    }

    public Class<?> getStrategyClass() {
        return this.strategyClass;
    }

    public long getJobCreationTimeInEpochMilli() {
        return this.jobCreationTimeInEpochMilli;
    }

    public long getJobStartTimeInEpochMilli() {
        return this.jobStartTimeInEpochMilli;
    }

    public long getJobEndTimeInEpochMilli() {
        return this.jobEndTimeInEpochMilli;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public boolean isUncompleted() {
        return this.uncompleted;
    }

    // This engine never pauses a job.
    public boolean isPaused() {
        return false;
    }

    public String getPauseReason() {
        return null;
    }

    public Throwable getExecutionError() {
        return this.executionError;
    }

    public List<ICrawlStatus> getTenantStatuses() {
        return this.tenantStatuses;
    }
}
