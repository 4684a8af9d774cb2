// Stand-in for the ER crawl API v1 end-point configuration (ER crawler service jar): end point on a push API server.
package com.ds.apollo.er.crawler.service.config;

public class PushApiCrawlEndPointConfiguration extends CrawlEndPointConfiguration {

    private String indexUnitName;
    private String pushApiHostname;
    private Integer pushApiPort;

    public PushApiCrawlEndPointConfiguration withIndexUnitName(final String indexUnitName) {
        this.indexUnitName = indexUnitName;
        return this;
    }

    public PushApiCrawlEndPointConfiguration withPushApiHostname(final String pushApiHostname) {
        this.pushApiHostname = pushApiHostname;
        return this;
    }

    public PushApiCrawlEndPointConfiguration withPushApiPort(final Integer pushApiPort) {
        this.pushApiPort = pushApiPort;
        return this;
    }

    public String getIndexUnitName() {
        return indexUnitName;
    }

    public String getPushApiHostname() {
        return pushApiHostname;
    }

    public Integer getPushApiPort() {
        return pushApiPort;
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitPushApiCrawlEndPointConfiguration(this);
    }
}
