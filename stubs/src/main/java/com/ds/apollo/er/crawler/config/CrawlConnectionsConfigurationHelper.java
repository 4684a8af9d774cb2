// Stand-in for the ER crawler library: reads values out of the crawl connections configuration.
package com.ds.apollo.er.crawler.config;

import java.util.Objects;

public final class CrawlConnectionsConfigurationHelper {

    public static String getEnoviaServerUrl(final CrawlConnectionsConfigurationProtos.EnoviaServerConnectionConfiguration configuration) {
        return Objects.requireNonNull(configuration, "configuration").getEnoviaServerUrl();
    }

    private CrawlConnectionsConfigurationHelper() {
    }
}
