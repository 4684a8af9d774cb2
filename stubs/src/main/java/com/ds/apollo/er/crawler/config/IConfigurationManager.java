// Stand-in for the ER crawler library: gives the crawler id and keeps the crawler and logging configurations.
package com.ds.apollo.er.crawler.config;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;

public interface IConfigurationManager {

    String getCrawlerId();

    CrawlerConfiguration getCrawlerConfiguration();

    LoggingConfiguration getLoggingConfiguration();

    void setCrawlerConfiguration(CrawlerConfiguration configuration);

    void setLoggingConfiguration(LoggingConfiguration configuration);
}
