// Stand-in for the crawler engine: thrown for a crawl job id that is unknown (or not owned by the tenant).
package com.ds.apollo.er.crawler;

public class UnknownCrawlJobException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnknownCrawlJobException(final String crawlJobId) {
        super("Unknown crawl job [crawlJobId='" + crawlJobId + "']");
    }
}
