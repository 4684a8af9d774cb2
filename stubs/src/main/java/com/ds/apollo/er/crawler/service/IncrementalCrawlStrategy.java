// Stand-in for the ER crawl API v1 (ER crawler service jar): crawl of the changes since the last crawl.
package com.ds.apollo.er.crawler.service;

public class IncrementalCrawlStrategy extends CrawlStrategy {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitIncrementalCrawlStrategy(this);
    }
}
