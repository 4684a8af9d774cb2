// Stand-in for the generic crawl API v2 model: parameters of the 'getCrawlJobsStatuses' operation.
package com.ds.apollo.crawler.service.v2;

public class GetCrawlJobsStatusesParameters {

    @Override
    public String toString() {
        return "GetCrawlJobsStatusesParameters[]";
    }
}
