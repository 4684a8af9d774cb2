// Stand-in for the generic crawl API v2 model: status of an ER initial crawl (partitions).
package com.ds.apollo.crawler.service.v2;

public class ERInitialCrawlStatus extends CrawlStatus {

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
