// Stand-in for the ER crawl API v1 end-point configuration (ER crawler service jar): end point that drops the records.
package com.ds.apollo.er.crawler.service.config;

public class VoidCrawlEndPointConfiguration extends CrawlEndPointConfiguration {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitVoidCrawlEndPointConfiguration(this);
    }
}
