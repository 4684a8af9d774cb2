// Stand-in for the generic crawl API v1 (apollo crawler service jar): the error answered by a failed v1 call.
package com.ds.apollo.crawler.service;

public class CrawlApiError {

    private CrawlApiErrorType type;
    private String message;
    private String stackTrace;

    public CrawlApiError withType(final CrawlApiErrorType type) {
        this.type = type;
        return this;
    }

    public CrawlApiError withMessage(final String message) {
        this.message = message;
        return this;
    }

    public CrawlApiError withStackTrace(final String stackTrace) {
        this.stackTrace = stackTrace;
        return this;
    }

    public String getMessage() {
        return message;
    }
}
