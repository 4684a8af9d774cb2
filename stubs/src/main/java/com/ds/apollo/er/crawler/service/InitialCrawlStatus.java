// Stand-in for the ER crawl API v1 (ER crawler service jar): status of the initial crawl of one tenant.
package com.ds.apollo.er.crawler.service;

public class InitialCrawlStatus extends CrawlStatus {

    private Long nbPartitions;
    private Long nbProcessedPartitions;
    private Long nbRecordsBeingProcessedPartition;
    private Long nbProcessedRecordsBeingProcessedPartition;
    private Long nbLoadedRecordsBeingProcessedPartition;
    private Long nbLoadFailureBeingProcessedPartition;

    public void setNbPartitions(final Long nbPartitions) {
        this.nbPartitions = nbPartitions;
    }

    public void setNbProcessedPartitions(final Long nbProcessedPartitions) {
        this.nbProcessedPartitions = nbProcessedPartitions;
    }

    public void setNbRecordsBeingProcessedPartition(final Long nbRecordsBeingProcessedPartition) {
        this.nbRecordsBeingProcessedPartition = nbRecordsBeingProcessedPartition;
    }

    public void setNbProcessedRecordsBeingProcessedPartition(final Long nbProcessedRecordsBeingProcessedPartition) {
        this.nbProcessedRecordsBeingProcessedPartition = nbProcessedRecordsBeingProcessedPartition;
    }

    public void setNbLoadedRecordsBeingProcessedPartition(final Long nbLoadedRecordsBeingProcessedPartition) {
        this.nbLoadedRecordsBeingProcessedPartition = nbLoadedRecordsBeingProcessedPartition;
    }

    public void setNbLoadFailureBeingProcessedPartition(final Long nbLoadFailureBeingProcessedPartition) {
        this.nbLoadFailureBeingProcessedPartition = nbLoadFailureBeingProcessedPartition;
    }
}
