// Stand-in for the ER crawler library: keeps the crawler id and the crawler and logging configurations as files in the config dir.
package com.ds.apollo.er.crawler.config;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import com.exalead.eco.ObjectMapper;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationManager implements IConfigurationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationManager.class);
    private static final String CRAWLER_ID_FILE_NAME = "crawler-id";
    private static final String CRAWLER_CONFIG_FILE_NAME = "crawler-configuration.json";
    private static final String LOGGING_CONFIG_FILE_NAME = "logging-configuration.json";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Path configDirPath;
    private final CrawlerConfiguration initialCrawlerConfiguration;
    private final LoggingConfiguration initialLoggingConfiguration;
    private final String crawlerId;

    public ConfigurationManager(final Path configDirPath, final CrawlerConfiguration initialCrawlerConfiguration,
            final LoggingConfiguration initialLoggingConfiguration) {
        this.configDirPath = Objects.requireNonNull(configDirPath, "configDirPath");
        this.initialCrawlerConfiguration = copy(Objects.requireNonNull(initialCrawlerConfiguration, "initialCrawlerConfiguration"), CrawlerConfiguration.class);
        this.initialLoggingConfiguration = copy(Objects.requireNonNull(initialLoggingConfiguration, "initialLoggingConfiguration"), LoggingConfiguration.class);
        try {
            Files.createDirectories(this.configDirPath);
            this.crawlerId = loadOrCreateCrawlerId();
        } catch (final IOException e) {
            throw new UncheckedIOException("Failed to initialize configuration manager [configDirPath='" + this.configDirPath + "']", e);
        }
        LOGGER.info("Initialized configuration manager [configDirPath='{}', crawlerId='{}']", this.configDirPath, this.crawlerId);
    }

    @Override
    public String getCrawlerId() {
        return this.crawlerId;
    }

    @Override
    public synchronized CrawlerConfiguration getCrawlerConfiguration() {
        return load(CRAWLER_CONFIG_FILE_NAME, CrawlerConfiguration.class, this.initialCrawlerConfiguration);
    }

    @Override
    public synchronized LoggingConfiguration getLoggingConfiguration() {
        return load(LOGGING_CONFIG_FILE_NAME, LoggingConfiguration.class, this.initialLoggingConfiguration);
    }

    @Override
    public synchronized void setCrawlerConfiguration(final CrawlerConfiguration configuration) {
        final CrawlerConfiguration stamped = copy(Objects.requireNonNull(configuration, "configuration"), CrawlerConfiguration.class);
        stamped.withLastModificationTimeInEpochMilli(Instant.now().toEpochMilli());
        save(CRAWLER_CONFIG_FILE_NAME, stamped);
        LOGGER.info("Saved crawler configuration [lastModificationTimeInEpochMilli='{}']", stamped.getLastModificationTimeInEpochMilli());
    }

    @Override
    public synchronized void setLoggingConfiguration(final LoggingConfiguration configuration) {
        final LoggingConfiguration stamped = copy(Objects.requireNonNull(configuration, "configuration"), LoggingConfiguration.class);
        stamped.withLastModificationTimeInEpochMilli(Instant.now().toEpochMilli());
        save(LOGGING_CONFIG_FILE_NAME, stamped);
        LOGGER.info("Saved logging configuration [lastModificationTimeInEpochMilli='{}']", stamped.getLastModificationTimeInEpochMilli());
    }

    private String loadOrCreateCrawlerId() throws IOException {
        final Path path = this.configDirPath.resolve(CRAWLER_ID_FILE_NAME);
        if (Files.exists(path)) {
            final String id = Files.readString(path, StandardCharsets.UTF_8).trim();
            if (!id.isEmpty()) {
                return id;
            }
        }
        final String id = UUID.randomUUID().toString();
        writeAtomically(path, id);
        LOGGER.info("Created crawler id [crawlerId='{}', path='{}']", id, path);
        return id;
    }

    private <T> T load(final String fileName, final Class<T> type, final T initial) {
        final Path path = this.configDirPath.resolve(fileName);
        if (!Files.exists(path)) {
            return copy(initial, type);
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return this.mapper.deserialize(reader, type);
        } catch (final IOException e) {
            throw new UncheckedIOException("Failed to read configuration [path='" + path + "']", e);
        }
    }

    private void save(final String fileName, final Object configuration) {
        final Path path = this.configDirPath.resolve(fileName);
        try {
            writeAtomically(path, toJson(configuration));
        } catch (final IOException e) {
            throw new UncheckedIOException("Failed to save configuration [path='" + path + "']", e);
        }
    }

    private void writeAtomically(final Path path, final String content) throws IOException {
        Files.createDirectories(this.configDirPath);
        final Path tmpPath = Files.createTempFile(this.configDirPath, path.getFileName().toString(), ".tmp");
        try {
            Files.writeString(tmpPath, content, StandardCharsets.UTF_8);
            Files.move(tmpPath, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(tmpPath);
        }
    }

    private String toJson(final Object value) throws IOException {
        final StringWriter writer = new StringWriter();
        this.mapper.serialize(writer, value);
        return writer.toString();
    }

    private <T> T copy(final T value, final Class<T> type) {
        try {
            return this.mapper.deserialize(new StringReader(toJson(value)), type);
        } catch (final IOException e) {
            throw new UncheckedIOException("Failed to copy configuration [type='" + type.getSimpleName() + "']", e);
        }
    }
}
