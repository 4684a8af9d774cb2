// Stand-in for the ER crawl configuration model v2: the registered tenant crawl configurations (a new list is empty).
package com.ds.apollo.er.crawler.service.config.v2;

import java.util.ArrayList;
import java.util.List;

public class TenantCrawlConfigurationList {

    private List<TenantCrawlConfiguration> configurations = new ArrayList<>();
    private Long lastModificationTimeInEpochMilli;

    public TenantCrawlConfigurationList withConfigurations(final List<TenantCrawlConfiguration> configurations) {
        this.configurations = configurations;
        return this;
    }

    public TenantCrawlConfigurationList withLastModificationTimeInEpochMilli(final Long lastModificationTimeInEpochMilli) {
        this.lastModificationTimeInEpochMilli = lastModificationTimeInEpochMilli;
        return this;
    }

    public void setConfigurations(final List<TenantCrawlConfiguration> configurations) {
        this.configurations = configurations;
    }

    public void setLastModificationTimeInEpochMilli(final Long lastModificationTimeInEpochMilli) {
        this.lastModificationTimeInEpochMilli = lastModificationTimeInEpochMilli;
    }

    public List<TenantCrawlConfiguration> getConfigurations() {
        return configurations;
    }

    public Long getLastModificationTimeInEpochMilli() {
        return lastModificationTimeInEpochMilli;
    }

    // A new list holding the same configurations, so changing the copy's list leaves this one unchanged.
    public TenantCrawlConfigurationList copy() {
        return new TenantCrawlConfigurationList()
                .withConfigurations(new ArrayList<>(configurations))
                .withLastModificationTimeInEpochMilli(lastModificationTimeInEpochMilli);
    }
}
