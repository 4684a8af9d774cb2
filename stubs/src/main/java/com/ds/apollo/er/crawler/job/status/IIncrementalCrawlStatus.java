// Stand-in for the crawler engine: the crawl status of a tenant in an incremental crawl (events grouped in transactions).
package com.ds.apollo.er.crawler.job.status;

public interface IIncrementalCrawlStatus extends ICrawlStatus {

    long getNbEventsBeingProcessedTransaction();

    long getNbProcessedTransactions();

    long getNbTransactions();
}
