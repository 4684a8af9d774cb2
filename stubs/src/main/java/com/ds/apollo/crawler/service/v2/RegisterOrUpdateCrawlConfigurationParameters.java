// Stand-in for the generic crawl API v2 model: parameters of the 'registerOrUpdateCrawlConfiguration' operation.
package com.ds.apollo.crawler.service.v2;

import com.ds.apollo.crawler.service.config.v2.CrawlConfiguration;

public class RegisterOrUpdateCrawlConfigurationParameters implements ActivityAware {

    private String activity;
    private CrawlConfiguration crawlConfiguration;

    @Override
    public String getActivity() {
        return activity;
    }

    public CrawlConfiguration getCrawlConfiguration() {
        return crawlConfiguration;
    }

    @Override
    public String toString() {
        return "RegisterOrUpdateCrawlConfigurationParameters[activity=" + activity + ", crawlConfiguration=" + crawlConfiguration + "]";
    }
}
