// Stand-in for the generic crawl API v2 model: re-crawl of the records matching filters.
package com.ds.apollo.crawler.service.v2;

public class MaintenanceCrawlStrategy extends CrawlStrategy {

    private CrawlFilters filters;

    public CrawlFilters getFilters() {
        return filters;
    }

    @Override
    public <T> T accept(final CrawlStrategy.Visitor<T> visitor) {
        return visitor.visitMaintenanceCrawlStrategy(this);
    }
}
