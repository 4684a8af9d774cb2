// Stand-in for the generic crawl API v2 model: parameters of the 'startCrawl' operation.
package com.ds.apollo.crawler.service.v2;

public class StartCrawlParameters implements ActivityAware {

    private String activity;
    private CrawlStrategy crawlStrategy;

    @Override
    public String getActivity() {
        return activity;
    }

    public CrawlStrategy getCrawlStrategy() {
        return crawlStrategy;
    }

    @Override
    public String toString() {
        return "StartCrawlParameters[activity=" + activity + ", crawlStrategy=" + crawlStrategy + "]";
    }
}
