// Stand-in for the ER crawl API v1 (ER crawler service jar): the error answered by a failed v1 call.
package com.ds.apollo.er.crawler.service;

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

    public CrawlApiErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getStackTrace() {
        return stackTrace;
    }
}
