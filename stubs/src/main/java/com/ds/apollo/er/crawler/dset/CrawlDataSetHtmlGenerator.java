// Stand-in for the ER crawler data set tools: an HTML report of each crawl data set, from a FreeMarker template.
package com.ds.apollo.er.crawler.dset;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrawlDataSetHtmlGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrawlDataSetHtmlGenerator.class);
    private static final String TEMPLATE_NAME = "dataset.ftlh";
    private static final Configuration FREEMARKER = makeConfiguration();

    public static void generateHtml(final Path dstDir, final Path dataSetDir, final Set<String> dataSetIds)
            throws IOException, TemplateException, URISyntaxException {
        Objects.requireNonNull(dstDir, "dstDir");
        Objects.requireNonNull(dataSetDir, "dataSetDir");
        Objects.requireNonNull(dataSetIds, "dataSetIds");
        Files.createDirectories(dstDir);
        final Template template = FREEMARKER.getTemplate(TEMPLATE_NAME);
        for (final String id : new TreeSet<>(dataSetIds)) {
            final Path dir = dataSetDir.resolve(id);
            final Path propertiesFile = dir.resolve("dataset.properties");
            if (!Files.isRegularFile(propertiesFile)) {
                LOGGER.warn("Skipped folder that is not a data set [dataSetDir='{}']", dir.toAbsolutePath());
                continue;
            }
            final Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(propertiesFile, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            final Map<String, String> sortedProperties = new TreeMap<>();
            properties.stringPropertyNames().forEach(name -> sortedProperties.put(name, properties.getProperty(name)));
            final Map<String, Object> model = new LinkedHashMap<>();
            model.put("id", id);
            model.put("properties", sortedProperties);
            model.put("records", readRecords(dir.resolve("records.csv")));
            final Path htmlFile = dstDir.resolve(id + ".html");
            try (Writer writer = Files.newBufferedWriter(htmlFile, StandardCharsets.UTF_8)) {
                template.process(model, writer);
            }
            LOGGER.debug("Generated data set HTML report [dataSetId='{}', file='{}']", id, htmlFile.toAbsolutePath());
        }
    }

    private static List<Map<String, String>> readRecords(final Path recordsFile) throws IOException {
        final List<Map<String, String>> records = new ArrayList<>();
        if (!Files.isRegularFile(recordsFile)) {
            return records;
        }
        for (final String rawLine : Files.readAllLines(recordsFile, StandardCharsets.UTF_8)) {
            final String line = rawLine.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            final String[] parts = line.split(",", 3);
            if (parts.length != 3) {
                LOGGER.warn("Skipped malformed record line [file='{}', line='{}']", recordsFile.toAbsolutePath(), line);
                continue;
            }
            final Map<String, String> record = new LinkedHashMap<>();
            record.put("kind", parts[0].trim());
            record.put("id", parts[1].trim());
            record.put("modificationTime", formatTime(parts[2].trim()));
            records.add(record);
        }
        return records;
    }

    private static String formatTime(final String epochMilli) {
        try {
            return Instant.ofEpochMilli(Long.parseLong(epochMilli)).toString();
        } catch (final NumberFormatException e) {
            return epochMilli;
        }
    }

    private static Configuration makeConfiguration() {
        final Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
        configuration.setClassForTemplateLoading(CrawlDataSetHtmlGenerator.class, "");
        configuration.setDefaultEncoding(StandardCharsets.UTF_8.name());
        configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        configuration.setLogTemplateExceptions(false);
        return configuration;
    }

    private CrawlDataSetHtmlGenerator() {
    }
}
