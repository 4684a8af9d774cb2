// Stand-in for the generic crawl API v2 model: parameters of the 'startMonitoredCrawl' operation.
package com.ds.apollo.crawler.service.v2;

public class StartMonitoredCrawlParameters implements ActivityAware {

    private String activity;
    private CrawlStrategy crawlStrategy;
    private Long maxMonitorIntervalInMilli;

    @Override
    public String getActivity() {
        return activity;
    }

    public CrawlStrategy getCrawlStrategy() {
        return crawlStrategy;
    }

    public Long getMaxMonitorIntervalInMilli() {
        return maxMonitorIntervalInMilli;
    }

    @Override
    public String toString() {
        return "StartMonitoredCrawlParameters[activity=" + activity + ", crawlStrategy=" + crawlStrategy
                + ", maxMonitorIntervalInMilli=" + maxMonitorIntervalInMilli + "]";
    }
}
