// Stand-in for the ER crawl API v1 (ER crawler service jar): status of the incremental crawl of one tenant.
package com.ds.apollo.er.crawler.service;

public class IncrementalCrawlStatus extends CrawlStatus {

    private Long nbTransactions;
    private Long nbProcessedTransactions;
    private Long nbEventsBeingProcessedTransaction;

    public void setNbTransactions(final Long nbTransactions) {
        this.nbTransactions = nbTransactions;
    }

    public void setNbProcessedTransactions(final Long nbProcessedTransactions) {
        this.nbProcessedTransactions = nbProcessedTransactions;
    }

    public void setNbEventsBeingProcessedTransaction(final Long nbEventsBeingProcessedTransaction) {
        this.nbEventsBeingProcessedTransaction = nbEventsBeingProcessedTransaction;
    }
}
