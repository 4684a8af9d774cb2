// Stand-in for the crawler engine: the crawl status of one tenant in a crawl job.
package com.ds.apollo.er.crawler.job.status;

public interface ICrawlStatus {

    <R> R accept(ICrawlStatusVisitor<Void, R> visitor);

    String getTenant();

    long getNbLoadedRecords();

    long getNbLoadedDependentRecords();

    long getNbLoadFailures();

    long getCrawlCreationTimeInEpochMilli();

    long getCrawlStartTimeInEpochMilli();

    long getCrawlEndTimeInEpochMilli();

    Throwable getExecutionError();
}
