// Stand-in for the crawler engine: the crawl status of a tenant in an initial crawl (one partition per record kind).
package com.ds.apollo.er.crawler.job.status;

public interface IInitialCrawlStatus extends ICrawlStatus {

    long getNbPartitions();

    long getNbProcessedPartitions();

    long getNbProcessedRecordsBeingProcessedPartition();

    long getNbRecordsBeingProcessedPartition();

    long getNbLoadedRecordsBeingProcessedPartition();

    long getNbLoadFailureBeingProcessedPartition();
}
