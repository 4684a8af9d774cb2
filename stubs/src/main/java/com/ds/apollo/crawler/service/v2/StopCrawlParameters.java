// Stand-in for the generic crawl API v2 model: parameters of the 'stopCrawl' operation.
package com.ds.apollo.crawler.service.v2;

public class StopCrawlParameters {

    private String crawlJobId;

    public String getCrawlJobId() {
        return crawlJobId;
    }

    @Override
    public String toString() {
        return "StopCrawlParameters[crawlJobId=" + crawlJobId + "]";
    }
}
