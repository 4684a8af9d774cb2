// Stand-in for the crawler engine: the status of a crawl job, kept up to date by the job while it runs.
package com.ds.apollo.er.crawler.job.status;

import java.util.List;

public abstract class CrawlJobStatus {

    protected final String jobId;
    protected final long jobCreationTimeInEpochMilli = System.currentTimeMillis();
    protected volatile long jobStartTimeInEpochMilli;
    protected volatile long jobEndTimeInEpochMilli;
    protected volatile boolean completed;
    protected volatile boolean canceled;
    protected volatile boolean uncompleted;
    protected volatile Throwable executionError;

    protected CrawlJobStatus(final String jobId) {
        this.jobId = jobId;
    }

    public abstract List<ICrawlStatus> getTenantStatuses();

    public String getJobId() { return jobId; }
    public Class<?> getStrategyClass() { return getClass(); }
    public long getJobCreationTimeInEpochMilli() { return jobCreationTimeInEpochMilli; }
    public long getJobStartTimeInEpochMilli() { return jobStartTimeInEpochMilli; }
    public long getJobEndTimeInEpochMilli() { return jobEndTimeInEpochMilli; }
    public boolean isCompleted() { return completed; }
    public boolean isCanceled() { return canceled; }
    public boolean isUncompleted() { return uncompleted; }
    public Throwable getExecutionError() { return executionError; }

    // This engine never pauses a job.
    public boolean isPaused() { return false; }
    public String getPauseReason() { return null; }
}
