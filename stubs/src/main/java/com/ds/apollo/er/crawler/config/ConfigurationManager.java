// Stand-in for the ER crawler library: keeps the crawler id and the crawler and logging configurations as files in the config dir.
package com.ds.apollo.er.crawler.config;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import com.exalead.eco.ObjectMapper;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationManager implements IConfigurationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationManager.class);
    private static final String CRAWLER_CONFIG_FILE_NAME = "crawler-configuration.json";
    private static final String LOGGING_CONFIG_FILE_NAME = "logging-configuration.json";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Path configDirPath;
    private final CrawlerConfiguration initialCrawlerConfiguration;
    private final LoggingConfiguration initialLoggingConfiguration;
    private final String crawlerId;

    // The crawler id is created once, in the config dir's crawler-id file.
    public ConfigurationManager(final Path configDirPath, final CrawlerConfiguration initialCrawlerConfiguration,
            final LoggingConfiguration initialLoggingConfiguration) {
        this.configDirPath = Objects.requireNonNull(configDirPath, "configDirPath");
        this.initialCrawlerConfiguration = Objects.requireNonNull(initialCrawlerConfiguration, "initialCrawlerConfiguration");
        this.initialLoggingConfiguration = Objects.requireNonNull(initialLoggingConfiguration, "initialLoggingConfiguration");
        final Path crawlerIdPath = configDirPath.resolve("crawler-id");
        try {
            Files.createDirectories(configDirPath);
            if (!Files.exists(crawlerIdPath)) {
                Files.writeString(crawlerIdPath, UUID.randomUUID().toString());
            }
            this.crawlerId = Files.readString(crawlerIdPath).trim();
        }
        catch (final IOException exc) {
            throw new UncheckedIOException(exc);
        }
        LOGGER.info("Initialized configuration manager [configDirPath='{}', crawlerId='{}']", configDirPath, this.crawlerId);
    }

    @Override
    public String getCrawlerId() {
        return this.crawlerId;
    }

    @Override
    public CrawlerConfiguration getCrawlerConfiguration() {
        return load(CRAWLER_CONFIG_FILE_NAME, CrawlerConfiguration.class, this.initialCrawlerConfiguration);
    }

    @Override
    public LoggingConfiguration getLoggingConfiguration() {
        return load(LOGGING_CONFIG_FILE_NAME, LoggingConfiguration.class, this.initialLoggingConfiguration);
    }

    @Override
    public void setCrawlerConfiguration(final CrawlerConfiguration configuration) {
        save(CRAWLER_CONFIG_FILE_NAME, configuration.withLastModificationTimeInEpochMilli(System.currentTimeMillis()));
    }

    @Override
    public void setLoggingConfiguration(final LoggingConfiguration configuration) {
        save(LOGGING_CONFIG_FILE_NAME, configuration.withLastModificationTimeInEpochMilli(System.currentTimeMillis()));
    }

    // The initial configuration while none is saved.
    private synchronized <T> T load(final String fileName, final Class<T> type, final T initial) {
        final Path path = this.configDirPath.resolve(fileName);
        if (!Files.exists(path)) {
            return initial;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            return this.mapper.deserialize(reader, type);
        }
        catch (final IOException exc) {
            throw new UncheckedIOException("Unable to read configuration [path='" + path + "']", exc);
        }
    }

    private synchronized void save(final String fileName, final Object configuration) {
        final Path path = this.configDirPath.resolve(fileName);
        try (Writer writer = Files.newBufferedWriter(path)) {
            this.mapper.serialize(writer, configuration);
        }
        catch (final IOException exc) {
            throw new UncheckedIOException("Unable to save configuration [path='" + path + "']", exc);
        }
        LOGGER.info("Saved configuration [path='{}']", path);
    }
}
