// Stand-in for the generic crawl API v1 end-point configuration (apollo crawler service jar): end point on a Kafka topic.
package com.ds.apollo.crawler.service.config;

import java.util.List;

public class KafkaCrawlEndPointConfiguration extends CrawlEndPointConfiguration {

    private List<String> serverUrls;
    private String topic;
    private List<Property> properties;

    public KafkaCrawlEndPointConfiguration withServerUrls(final List<String> serverUrls) {
        this.serverUrls = serverUrls;
        return this;
    }

    public KafkaCrawlEndPointConfiguration withTopic(final String topic) {
        this.topic = topic;
        return this;
    }

    public KafkaCrawlEndPointConfiguration withProperties(final List<Property> properties) {
        this.properties = properties;
        return this;
    }

    public List<String> getServerUrls() {
        return serverUrls;
    }

    public String getTopic() {
        return topic;
    }

    public List<Property> getProperties() {
        return properties;
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitKafkaCrawlEndPointConfiguration(this);
    }
}
