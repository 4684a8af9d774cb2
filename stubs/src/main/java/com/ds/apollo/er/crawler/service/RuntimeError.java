// Stand-in for the ER crawl API v1 (ER crawler service jar): the error a crawl job or crawl failed with.
package com.ds.apollo.er.crawler.service;

public class RuntimeError {

    private String message;
    private String stackTrace;

    public RuntimeError withMessage(final String message) {
        this.message = message;
        return this;
    }

    public RuntimeError withStackTrace(final String stackTrace) {
        this.stackTrace = stackTrace;
        return this;
    }
}
