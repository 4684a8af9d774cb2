// Stand-in for the crawler engine: a visitor of the per-tenant crawl statuses of a crawl job.
package com.ds.apollo.er.crawler.job.status;

public interface ICrawlStatusVisitor<A, R> {

    R visit(IIncrementalCrawlStatus status, A argument);

    R visit(IInitialCrawlStatus status, A argument);

    R visit(IMaintenanceCrawlStatus status, A argument);

    R visit(ICrawlStatus status, A argument);
}
