// Stand-in for the crawler config library: reads the crawl connections file, here a .properties file.
package com.ds.apollo.crawler.config;

import com.ds.apollo.er.crawler.config.CrawlConnectionsConfigurationProtos.EnoviaServerConnectionConfiguration;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;

public final class EnoviaServerConnectionConfigurationFactory {

    public static EnoviaServerConnectionConfiguration make(final Path crawlConfigPath) {
        Objects.requireNonNull(crawlConfigPath, "crawlConfigPath");
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(crawlConfigPath, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (final IOException e) {
            throw new UncheckedIOException("Failed to read crawl connections file [path='" + crawlConfigPath + "']", e);
        }
        final String enoviaServerUrl = get(properties, "enoviaServerUrl");
        if (enoviaServerUrl == null || enoviaServerUrl.isEmpty()) {
            throw new IllegalArgumentException("Invalid crawl connections file [path='" + crawlConfigPath + "']: 'enoviaServerUrl' is required");
        }
        return new EnoviaServerConnectionConfiguration(enoviaServerUrl, get(properties, "contextUsername"), get(properties, "contextPassword"),
                get(properties, "contextRole"), Boolean.parseBoolean(get(properties, "useUserAgentAuth")));
    }

    private static String get(final Properties properties, final String key) {
        final String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    private EnoviaServerConnectionConfigurationFactory() {
    }
}
