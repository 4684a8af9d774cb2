// Stand-in for the crawl connections protobuf messages: the ENOVIA server connection settings as a plain immutable holder.
package com.ds.apollo.er.crawler.config;

public final class CrawlConnectionsConfigurationProtos {

    /**
     * Unlike a generated protobuf message, this record accepts null fields, and protobuf string
     * getters never return null.
     */
    public record EnoviaServerConnectionConfiguration(String getEnoviaServerUrl, String getContextUsername, String getContextPassword,
            String getContextRole, boolean getUseUserAgentAuth) {
    }

    private CrawlConnectionsConfigurationProtos() {
    }
}
