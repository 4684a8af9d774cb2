// Stand-in for the crawl connections protobuf messages: the ENOVIA server connection settings as a plain immutable holder.
package com.ds.apollo.er.crawler.config;

public final class CrawlConnectionsConfigurationProtos {

    public static final class EnoviaServerConnectionConfiguration {

        private final String enoviaServerUrl;
        private final String contextUsername;
        private final String contextPassword;
        private final String contextRole;
        private final boolean useUserAgentAuth;

        public EnoviaServerConnectionConfiguration(final String enoviaServerUrl, final String contextUsername, final String contextPassword,
                final String contextRole, final boolean useUserAgentAuth) {
            this.enoviaServerUrl = enoviaServerUrl;
            this.contextUsername = contextUsername;
            this.contextPassword = contextPassword;
            this.contextRole = contextRole;
            this.useUserAgentAuth = useUserAgentAuth;
        }

        public String getEnoviaServerUrl() {
            return this.enoviaServerUrl;
        }

        public String getContextUsername() {
            return this.contextUsername;
        }

        public String getContextPassword() {
            return this.contextPassword;
        }

        public String getContextRole() {
            return this.contextRole;
        }

        public boolean getUseUserAgentAuth() {
            return this.useUserAgentAuth;
        }
    }

    private CrawlConnectionsConfigurationProtos() {
    }
}
