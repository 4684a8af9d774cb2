// Stand-in for the crawler engine: the crawl status of a tenant in a maintenance crawl.
package com.ds.apollo.er.crawler.job.status;

public interface IMaintenanceCrawlStatus extends ICrawlStatus {
}
