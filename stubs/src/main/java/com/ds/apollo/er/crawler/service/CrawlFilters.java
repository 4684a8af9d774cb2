// Stand-in for the ER crawl API v1 (ER crawler service jar): filters of an initial or maintenance crawl.
package com.ds.apollo.er.crawler.service;

import com.ds.apollo.er.crawler.config.CrawlableType;
import java.util.List;

public class CrawlFilters {

    private List<CrawlableType> types;
    private List<CrawlQueryDateTimeFilter> queryDateTimeFilters;
    private List<CrawlQueryFilter> queryFilters;

    public CrawlFilters withQueryDateTimeFilters(final List<CrawlQueryDateTimeFilter> queryDateTimeFilters) {
        this.queryDateTimeFilters = queryDateTimeFilters;
        return this;
    }

    public List<CrawlableType> getTypes() {
        return types;
    }

    public List<CrawlQueryDateTimeFilter> getQueryDateTimeFilters() {
        return queryDateTimeFilters;
    }

    public List<CrawlQueryFilter> getQueryFilters() {
        return queryFilters;
    }
}
