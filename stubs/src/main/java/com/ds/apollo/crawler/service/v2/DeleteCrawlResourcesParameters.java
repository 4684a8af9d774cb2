// Stand-in for the generic crawl API v2 model: parameters of the 'deleteCrawlResources' operation.
package com.ds.apollo.crawler.service.v2;

public class DeleteCrawlResourcesParameters implements ActivityAware {

    private String activity;

    @Override
    public String getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "DeleteCrawlResourcesParameters[activity=" + activity + "]";
    }
}
