// Stand-in for the generic crawl API v2 model: ER full crawl of a tenant, with ER filters.
package com.ds.apollo.crawler.service.v2;

public class ERInitialCrawlStrategy extends CrawlStrategy {

    private Boolean reset;
    private ERCrawlFilters filters;

    public ERInitialCrawlStrategy withReset(final Boolean reset) {
        this.reset = reset;
        return this;
    }

    public ERInitialCrawlStrategy withFilters(final ERCrawlFilters filters) {
        this.filters = filters;
        return this;
    }

    // Never null: unset means no reset.
    public Boolean isReset() {
        return Boolean.TRUE.equals(reset);
    }

    public ERCrawlFilters getFilters() {
        return filters;
    }

    @Override
    public <T> T accept(final CrawlStrategy.Visitor<T> visitor) {
        return visitor.visitERInitialCrawlStrategy(this);
    }
}
