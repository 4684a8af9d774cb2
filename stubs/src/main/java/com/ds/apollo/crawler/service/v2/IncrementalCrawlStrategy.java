// Stand-in for the generic crawl API v2 model: crawl of the changes since the last crawl.
package com.ds.apollo.crawler.service.v2;

public class IncrementalCrawlStrategy extends CrawlStrategy {

    @Override
    public <T> T accept(final CrawlStrategy.Visitor<T> visitor) {
        return visitor.visitIncrementalCrawlStrategy(this);
    }
}
