// Stand-in for the generic crawl API v1 (apollo crawler service jar): full crawl of a tenant.
package com.ds.apollo.crawler.service;

public class InitialCrawlStrategy extends CrawlStrategy {

    private Boolean reset;

    public Boolean isReset() {
        return reset;
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitInitialCrawlStrategy(this);
    }
}
