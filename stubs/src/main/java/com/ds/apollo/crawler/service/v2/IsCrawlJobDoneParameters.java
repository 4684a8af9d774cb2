// Stand-in for the generic crawl API v2 model: parameters of the 'isCrawlJobDone' operation.
package com.ds.apollo.crawler.service.v2;

public class IsCrawlJobDoneParameters {

    private String crawlJobId;

    public String getCrawlJobId() {
        return crawlJobId;
    }

    @Override
    public String toString() {
        return "IsCrawlJobDoneParameters[crawlJobId=" + crawlJobId + "]";
    }
}
