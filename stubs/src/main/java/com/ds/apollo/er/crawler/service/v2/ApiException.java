// Stand-in for the ER maintenance API v2 library: an error answered with an HTTP status and a message.
package com.ds.apollo.er.crawler.service.v2;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int status;

    public ApiException(final int status, final String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
