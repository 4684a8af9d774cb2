// Stand-in for the generic crawl API v2 model: generic filters of a maintenance crawl.
package com.ds.apollo.crawler.service.v2;

public class CrawlFilters {

    private DateTimeRange lastModifiedDateFilter;

    public DateTimeRange getLastModifiedDateFilter() {
        return lastModifiedDateFilter;
    }
}
