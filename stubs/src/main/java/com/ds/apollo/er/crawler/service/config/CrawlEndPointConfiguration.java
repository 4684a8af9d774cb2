// Stand-in for the ER crawl API v1 end-point configuration (ER crawler service jar): base of the end points a tenant's crawled records are sent to.
package com.ds.apollo.er.crawler.service.config;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.SIMPLE_NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(CloudKafkaCrawlEndPointConfiguration.class),
        @JsonSubTypes.Type(IndexUnitCrawlEndPointConfiguration.class),
        @JsonSubTypes.Type(KafkaCrawlEndPointConfiguration.class),
        @JsonSubTypes.Type(PushApiCrawlEndPointConfiguration.class),
        @JsonSubTypes.Type(VoidCrawlEndPointConfiguration.class)})
public abstract class CrawlEndPointConfiguration {

    public abstract <T> T accept(Visitor<T> visitor);

    public interface Visitor<T> {

        T visitCloudKafkaCrawlEndPointConfiguration(CloudKafkaCrawlEndPointConfiguration configuration);

        T visitIndexUnitCrawlEndPointConfiguration(IndexUnitCrawlEndPointConfiguration configuration);

        T visitKafkaCrawlEndPointConfiguration(KafkaCrawlEndPointConfiguration configuration);

        T visitPushApiCrawlEndPointConfiguration(PushApiCrawlEndPointConfiguration configuration);

        T visitVoidCrawlEndPointConfiguration(VoidCrawlEndPointConfiguration configuration);
    }
}
