// Stand-in for the generic crawl API v1 end-point configuration (apollo crawler service jar): end point that drops the records.
package com.ds.apollo.crawler.service.config;

public class VoidCrawlEndPointConfiguration extends CrawlEndPointConfiguration {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitVoidCrawlEndPointConfiguration(this);
    }
}
