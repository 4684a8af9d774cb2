// Stand-in for the generic crawl API v2 model: ER filters of a crawl (record kinds, MQL where clauses, date-time filters).
package com.ds.apollo.crawler.service.v2;

import java.util.List;

public class ERCrawlFilters {

    private List<ERCrawlQueryFilter> queryFilters;
    private List<ERCrawlQueryDateTimeFilter> queryDateTimeFilters;
    private List<ERCrawlableType> types;

    public ERCrawlFilters withQueryFilters(final List<ERCrawlQueryFilter> queryFilters) {
        this.queryFilters = queryFilters;
        return this;
    }

    public ERCrawlFilters withQueryDateTimeFilters(final List<ERCrawlQueryDateTimeFilter> queryDateTimeFilters) {
        this.queryDateTimeFilters = queryDateTimeFilters;
        return this;
    }

    public ERCrawlFilters withTypes(final List<ERCrawlableType> types) {
        this.types = types;
        return this;
    }

    public List<ERCrawlableType> getTypes() {
        return types;
    }

    public List<ERCrawlQueryDateTimeFilter> getQueryDateTimeFilters() {
        return queryDateTimeFilters;
    }

    public List<ERCrawlQueryFilter> getQueryFilters() {
        return queryFilters;
    }
}
