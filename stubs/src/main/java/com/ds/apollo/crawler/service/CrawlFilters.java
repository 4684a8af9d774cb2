// Stand-in for the generic crawl API v1 (apollo crawler service jar): filters of a maintenance crawl.
package com.ds.apollo.crawler.service;

public class CrawlFilters {

    private DateTimeRange lastModifiedDateFilter;

    public DateTimeRange getLastModifiedDateFilter() {
        return lastModifiedDateFilter;
    }
}
