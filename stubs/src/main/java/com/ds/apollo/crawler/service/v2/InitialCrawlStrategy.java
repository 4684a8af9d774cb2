// Stand-in for the generic crawl API v2 model: full crawl of a tenant, optionally resetting its crawl state.
package com.ds.apollo.crawler.service.v2;

public class InitialCrawlStrategy extends CrawlStrategy {

    private Boolean reset;

    // Never null: unset means no reset.
    public Boolean isReset() {
        return Boolean.TRUE.equals(reset);
    }

    @Override
    public <T> T accept(final CrawlStrategy.Visitor<T> visitor) {
        return visitor.visitInitialCrawlStrategy(this);
    }
}
