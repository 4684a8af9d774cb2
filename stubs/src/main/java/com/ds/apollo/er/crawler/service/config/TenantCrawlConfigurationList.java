// Stand-in for the ER crawl API v1 end-point configuration (ER crawler service jar): the registered tenants' configurations.
package com.ds.apollo.er.crawler.service.config;

import java.util.List;

public class TenantCrawlConfigurationList {

    private List<TenantCrawlConfiguration> configurations;
    private Long lastModificationTimeInEpochMilli;

    public TenantCrawlConfigurationList withConfigurations(final List<TenantCrawlConfiguration> configurations) {
        this.configurations = configurations;
        return this;
    }

    public TenantCrawlConfigurationList withLastModificationTimeInEpochMilli(final Long lastModificationTimeInEpochMilli) {
        this.lastModificationTimeInEpochMilli = lastModificationTimeInEpochMilli;
        return this;
    }

    public List<TenantCrawlConfiguration> getConfigurations() {
        return configurations;
    }
}
