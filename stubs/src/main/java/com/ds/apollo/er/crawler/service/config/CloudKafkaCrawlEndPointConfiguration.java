// Stand-in for the ER crawl API v1 end-point configuration (ER crawler service jar): end point on the cloud Kafka of the platform.
package com.ds.apollo.er.crawler.service.config;

import java.util.List;

public class CloudKafkaCrawlEndPointConfiguration extends CrawlEndPointConfiguration {

    private String topic;
    private List<Property> properties;

    public CloudKafkaCrawlEndPointConfiguration withTopic(final String topic) {
        this.topic = topic;
        return this;
    }

    public CloudKafkaCrawlEndPointConfiguration withProperties(final List<Property> properties) {
        this.properties = properties;
        return this;
    }

    public String getTopic() {
        return topic;
    }

    public List<Property> getProperties() {
        return properties;
    }

    @Override
    public <T> T accept(final Visitor<T> visitor) {
        return visitor.visitCloudKafkaCrawlEndPointConfiguration(this);
    }
}
