// Stand-in for the ER crawl API v1 (ER crawler service jar): base of the v1 crawl strategies.
package com.ds.apollo.er.crawler.service;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.SIMPLE_NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(IncrementalCrawlStrategy.class),
        @JsonSubTypes.Type(InitialCrawlStrategy.class),
        @JsonSubTypes.Type(MaintenanceCrawlStrategy.class)})
public abstract class CrawlStrategy {

    public abstract <T> T accept(Visitor<T> visitor);

    public interface Visitor<T> {

        T visitIncrementalCrawlStrategy(IncrementalCrawlStrategy strategy);

        T visitInitialCrawlStrategy(InitialCrawlStrategy strategy);

        T visitMaintenanceCrawlStrategy(MaintenanceCrawlStrategy strategy);
    }
}
