// Stand-in for the generic crawl API v2 model: end point that drops the crawled records.
package com.ds.apollo.crawler.service.config.v2;

public class VoidCrawlEndPointConfiguration extends CrawlEndPointConfiguration {

    @Override
    public <T> T accept(final CrawlEndPointConfiguration.Visitor<T> visitor) {
        return visitor.visitVoidCrawlEndPointConfiguration(this);
    }
}
