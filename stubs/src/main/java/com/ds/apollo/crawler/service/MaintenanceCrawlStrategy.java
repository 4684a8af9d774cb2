// Stand-in for the generic crawl API v1 (apollo crawler service jar): filtered re-crawl of a tenant.
package com.ds.apollo.crawler.service;

public class MaintenanceCrawlStrategy extends CrawlStrategy {

    private CrawlFilters filters;

    public CrawlFilters getFilters() {
        return filters;
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitMaintenanceCrawlStrategy(this);
    }
}
