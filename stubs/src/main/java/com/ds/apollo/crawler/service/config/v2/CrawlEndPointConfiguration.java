// Stand-in for the generic crawl API v2 model: where crawled records are sent (JSON "type" holds the simple class name).
package com.ds.apollo.crawler.service.config.v2;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.SIMPLE_NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(CloudKafkaCrawlEndPointConfiguration.class),
        @JsonSubTypes.Type(KafkaCrawlEndPointConfiguration.class), @JsonSubTypes.Type(VoidCrawlEndPointConfiguration.class)})
public abstract class CrawlEndPointConfiguration {

    public abstract <T> T accept(CrawlEndPointConfiguration.Visitor<T> visitor);

    public interface Visitor<T> {

        T visitCloudKafkaCrawlEndPointConfiguration(CloudKafkaCrawlEndPointConfiguration configuration);

        T visitKafkaCrawlEndPointConfiguration(KafkaCrawlEndPointConfiguration configuration);

        T visitVoidCrawlEndPointConfiguration(VoidCrawlEndPointConfiguration configuration);
    }
}
