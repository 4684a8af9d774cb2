// Stand-in for the generic crawl API v2 model: parameters of the 'ping' operation.
package com.ds.apollo.crawler.service.v2;

public class PingParameters {

    @Override
    public String toString() {
        return "PingParameters[]";
    }
}
