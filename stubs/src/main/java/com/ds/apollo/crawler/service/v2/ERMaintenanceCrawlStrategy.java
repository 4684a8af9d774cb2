// Stand-in for the generic crawl API v2 model: ER re-crawl of the records matching ER filters, optionally to another end point.
package com.ds.apollo.crawler.service.v2;

import com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration;

public class ERMaintenanceCrawlStrategy extends CrawlStrategy {

    private ERCrawlFilters filters;
    private Boolean clearEventMonitor;
    private CrawlEndPointConfiguration crawlEndPointConfiguration;

    public ERMaintenanceCrawlStrategy withFilters(final ERCrawlFilters filters) {
        this.filters = filters;
        return this;
    }

    public ERMaintenanceCrawlStrategy withClearEventMonitor(final Boolean clearEventMonitor) {
        this.clearEventMonitor = clearEventMonitor;
        return this;
    }

    public ERMaintenanceCrawlStrategy withCrawlEndPointConfiguration(final CrawlEndPointConfiguration crawlEndPointConfiguration) {
        this.crawlEndPointConfiguration = crawlEndPointConfiguration;
        return this;
    }

    public ERCrawlFilters getFilters() {
        return filters;
    }

    // Never null: unset means the event monitor is kept.
    public Boolean isClearEventMonitor() {
        return Boolean.TRUE.equals(clearEventMonitor);
    }

    public CrawlEndPointConfiguration getCrawlEndPointConfiguration() {
        return crawlEndPointConfiguration;
    }

    @Override
    public <T> T accept(final CrawlStrategy.Visitor<T> visitor) {
        return visitor.visitERMaintenanceCrawlStrategy(this);
    }
}
