// Stand-in for the generic crawl API v1 end-point configuration (apollo crawler service jar): end point on an index unit.
package com.ds.apollo.crawler.service.config;

public class IndexUnitCrawlEndPointConfiguration extends CrawlEndPointConfiguration {

    private String indexUnitName;
    private String managementUrl;
    private String pushUrl;

    public IndexUnitCrawlEndPointConfiguration withIndexUnitName(final String indexUnitName) {
        this.indexUnitName = indexUnitName;
        return this;
    }

    public IndexUnitCrawlEndPointConfiguration withManagementUrl(final String managementUrl) {
        this.managementUrl = managementUrl;
        return this;
    }

    public IndexUnitCrawlEndPointConfiguration withPushUrl(final String pushUrl) {
        this.pushUrl = pushUrl;
        return this;
    }

    public String getIndexUnitName() {
        return indexUnitName;
    }

    public String getManagementUrl() {
        return managementUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitIndexUnitCrawlEndPointConfiguration(this);
    }
}
