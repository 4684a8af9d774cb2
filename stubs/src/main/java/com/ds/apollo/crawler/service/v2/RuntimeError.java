// Stand-in for the generic crawl API v2 model: an error met while running a crawl.
package com.ds.apollo.crawler.service.v2;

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
