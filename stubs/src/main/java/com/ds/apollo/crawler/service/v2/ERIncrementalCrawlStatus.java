// Stand-in for the generic crawl API v2 model: status of an ER incremental crawl (event transactions).
package com.ds.apollo.crawler.service.v2;

public class ERIncrementalCrawlStatus extends CrawlStatus {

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
