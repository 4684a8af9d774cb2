// Stand-in for the generic crawl API v1 (apollo crawler service jar): crawl of the changes since the last crawl.
package com.ds.apollo.crawler.service;

public class IncrementalCrawlStrategy extends CrawlStrategy {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitIncrementalCrawlStrategy(this);
    }
}
