// Stand-in for the generic crawl API v2 model: end point sending records to the cloud Kafka of the platform.
package com.ds.apollo.crawler.service.config.v2;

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
    public <T> T accept(final CrawlEndPointConfiguration.Visitor<T> visitor) {
        return visitor.visitCloudKafkaCrawlEndPointConfiguration(this);
    }
}
