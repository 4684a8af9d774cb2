// Stand-in for the generic crawl API v2 model: what kind of crawl to start (JSON "type" holds the simple class name).
package com.ds.apollo.crawler.service.v2;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.SIMPLE_NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(IncrementalCrawlStrategy.class), @JsonSubTypes.Type(InitialCrawlStrategy.class),
        @JsonSubTypes.Type(MaintenanceCrawlStrategy.class), @JsonSubTypes.Type(ERInitialCrawlStrategy.class),
        @JsonSubTypes.Type(ERMaintenanceCrawlStrategy.class)})
public abstract class CrawlStrategy {

    public abstract <T> T accept(CrawlStrategy.Visitor<T> visitor);

    public interface Visitor<T> {

        T visitIncrementalCrawlStrategy(IncrementalCrawlStrategy crawlStrategy);

        T visitInitialCrawlStrategy(InitialCrawlStrategy crawlStrategy);

        T visitMaintenanceCrawlStrategy(MaintenanceCrawlStrategy crawlStrategy);

        T visitERInitialCrawlStrategy(ERInitialCrawlStrategy crawlStrategy);

        T visitERMaintenanceCrawlStrategy(ERMaintenanceCrawlStrategy crawlStrategy);
    }
}
