// Stand-in for the generic crawl API v2 library: an error answered with an HTTP status and a message.
package com.ds.apollo.crawler.service.v2;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int status;

    public ApiException(final int status, final String message) {
        this(status, message, null);
    }

    public ApiException(final int status, final String message, final Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
