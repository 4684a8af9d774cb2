// Stand-in for the generic crawl API v2 model: parameters of the 'moveCrawlResources' operation.
package com.ds.apollo.crawler.service.v2;

public class MoveCrawlResourcesParameters {

    private String sourceActivity;
    private String destActivity;

    public String getSourceActivity() {
        return sourceActivity;
    }

    public String getDestActivity() {
        return destActivity;
    }

    @Override
    public String toString() {
        return "MoveCrawlResourcesParameters[sourceActivity=" + sourceActivity + ", destActivity=" + destActivity + "]";
    }
}
