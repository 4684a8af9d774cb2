// Stand-in for the ER crawl API v1 (ER crawler service jar): checked exception carrying a CrawlApiError.
package com.ds.apollo.er.crawler.service;

public class CrawlApiErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient CrawlApiError crawlApiError;

    public CrawlApiErrorException(final CrawlApiError crawlApiError) {
        super(crawlApiError.getMessage());
        this.crawlApiError = crawlApiError;
    }

    public CrawlApiError getCrawlApiError() {
        return crawlApiError;
    }
}
