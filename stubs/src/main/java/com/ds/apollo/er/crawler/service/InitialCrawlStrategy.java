// Stand-in for the ER crawl API v1 (ER crawler service jar): full crawl of a tenant.
package com.ds.apollo.er.crawler.service;

public class InitialCrawlStrategy extends CrawlStrategy {

    private Boolean reset;
    private CrawlFilters filters;

    public InitialCrawlStrategy withReset(final Boolean reset) {
        this.reset = reset;
        return this;
    }

    public Boolean isReset() {
        return reset;
    }

    public CrawlFilters getFilters() {
        return filters;
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitInitialCrawlStrategy(this);
    }
}
