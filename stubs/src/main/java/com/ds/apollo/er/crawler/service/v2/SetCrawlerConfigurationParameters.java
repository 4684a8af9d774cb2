// Stand-in for the ER maintenance API v2 model: parameters of the 'setCrawlerConfiguration' operation.
package com.ds.apollo.er.crawler.service.v2;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;

public class SetCrawlerConfigurationParameters {

    private CrawlerConfiguration config;

    public CrawlerConfiguration getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return "SetCrawlerConfigurationParameters[config=" + config + "]";
    }
}
