// Stand-in for the crawler config library: reads the crawl connections file, here a .properties file.
package com.ds.apollo.crawler.config;

import com.ds.apollo.er.crawler.config.CrawlConnectionsConfigurationProtos.EnoviaServerConnectionConfiguration;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class EnoviaServerConnectionConfigurationFactory {

    public static EnoviaServerConnectionConfiguration make(final Path crawlConfigPath) {
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(crawlConfigPath)) {
            properties.load(reader);
        }
        catch (final IOException exc) {
            throw new UncheckedIOException("Unable to read crawl connections file [path='" + crawlConfigPath + "']", exc);
        }
        return new EnoviaServerConnectionConfiguration(properties.getProperty("enoviaServerUrl"), properties.getProperty("contextUsername"),
                properties.getProperty("contextPassword"), properties.getProperty("contextRole"),
                Boolean.parseBoolean(properties.getProperty("useUserAgentAuth")));
    }

    private EnoviaServerConnectionConfigurationFactory() {
    }
}
