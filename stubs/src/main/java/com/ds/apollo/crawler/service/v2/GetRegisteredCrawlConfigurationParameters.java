// Stand-in for the generic crawl API v2 model: parameters of the 'getRegisteredCrawlConfiguration' operation.
package com.ds.apollo.crawler.service.v2;

public class GetRegisteredCrawlConfigurationParameters implements ActivityAware {

    private String activity;

    @Override
    public String getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "GetRegisteredCrawlConfigurationParameters[activity=" + activity + "]";
    }
}
