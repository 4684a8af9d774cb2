// Stand-in for the ER crawl API v1 (ER crawler service jar): filtered re-crawl of a tenant, optionally to another end point.
package com.ds.apollo.er.crawler.service;

import com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration;

public class MaintenanceCrawlStrategy extends CrawlStrategy {

    private CrawlFilters filters;
    private Boolean clearEventMonitor;
    private CrawlEndPointConfiguration crawlEndPointConfiguration;

    public MaintenanceCrawlStrategy withFilters(final CrawlFilters filters) {
        this.filters = filters;
        return this;
    }

    public CrawlFilters getFilters() {
        return filters;
    }

    public Boolean isClearEventMonitor() {
        return clearEventMonitor;
    }

    public CrawlEndPointConfiguration getCrawlEndPointConfiguration() {
        return crawlEndPointConfiguration;
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitMaintenanceCrawlStrategy(this);
    }
}
