// Stand-in for the ENOVIA database: a tenant's folder with its variables, records (kind, id, modification time) and data model.
package com.ds.apollo.er.crawler.db.tenant;

import com.ds.apollo.er.crawler.data.RecordKind;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;

import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TenantDatabaseContext implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantDatabaseContext.class);
    private static final String VARIABLES_FILE_NAME = "variables.properties";
    private static final String RECORDS_FILE_NAME = "records.csv";
    private static final String DATA_MODEL_FILE_NAME = "datamodel.properties";

    public record Record(RecordKind kind, String id, long modificationTimeInEpochMilli) {
    }

    private final String tenant;
    private final Path tenantDirPath;
    private volatile boolean closed = false;

    TenantDatabaseContext(final String tenant, final Path tenantDirPath) {
        this.tenant = Objects.requireNonNull(tenant, "tenant");
        this.tenantDirPath = Objects.requireNonNull(tenantDirPath, "tenantDirPath");
    }

    public String getTenant() {
        return this.tenant;
    }

    public String getStringEnvironmentVariable(final String name) throws MatrixException {
        Objects.requireNonNull(name, "name");
        try {
            return loadProperties(VARIABLES_FILE_NAME).getProperty(name);
        } catch (final IOException e) {
            throw new MatrixException("Failed to read environment variable [tenant='" + this.tenant + "', name='" + name + "']: " + e.getMessage(), e);
        }
    }

    public List<Record> getRecords() {
        final Path recordsPath = resolveFile(RECORDS_FILE_NAME);
        if (!Files.exists(recordsPath)) {
            return Collections.emptyList();
        }
        try {
            final List<String> lines = Files.readAllLines(recordsPath, StandardCharsets.UTF_8);
            final List<Record> records = new ArrayList<>(lines.size());
            for (int i = 0; i < lines.size(); i++) {
                final String line = lines.get(i).trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    records.add(parseRecord(line, recordsPath, i + 1));
                }
            }
            return records;
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Map<String, Map<String, String>> getDataModel() {
        try {
            final Map<String, Map<String, String>> dataModel = new TreeMap<>();
            for (final Map.Entry<Object, Object> entry : loadProperties(DATA_MODEL_FILE_NAME).entrySet()) {
                final String key = entry.getKey().toString();
                final int dot = key.indexOf('.');
                if (dot <= 0 || dot == key.length() - 1) {
                    throw new IOException("Invalid data model key '" + key + "' in '" + resolveFile(DATA_MODEL_FILE_NAME) + "', expected <Fragment>.<attribute>");
                }
                dataModel.computeIfAbsent(key.substring(0, dot), k -> new TreeMap<>()).put(key.substring(dot + 1), entry.getValue().toString().trim());
            }
            dataModel.replaceAll((fragment, attributes) -> Collections.unmodifiableMap(attributes));
            return Collections.unmodifiableMap(dataModel);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (!this.closed) {
            this.closed = true;
            LOGGER.debug("Closed tenant database context [tenant='{}']", this.tenant);
        }
    }

    private Properties loadProperties(final String fileName) throws IOException {
        final Properties properties = new Properties();
        final Path path = resolveFile(fileName);
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        }
        return properties;
    }

    private Path resolveFile(final String fileName) {
        if (this.closed) {
            throw new IllegalStateException("Tenant database context is closed [tenant='" + this.tenant + "']");
        }
        return this.tenantDirPath.resolve(fileName);
    }

    private static Record parseRecord(final String line, final Path path, final int lineNumber) throws IOException {
        final int firstComma = line.indexOf(',');
        final int lastComma = line.lastIndexOf(',');
        if (firstComma <= 0 || lastComma <= firstComma + 1) {
            throw new IOException("Invalid record at line " + lineNumber + " of '" + path + "', expected KIND,id,modificationTimeInEpochMilli: '" + line + "'");
        }
        try {
            return new Record(RecordKind.valueOf(line.substring(0, firstComma).trim()), line.substring(firstComma + 1, lastComma).trim(),
                    Long.parseLong(line.substring(lastComma + 1).trim()));
        } catch (final IllegalArgumentException e) {
            throw new IOException("Invalid record at line " + lineNumber + " of '" + path + "': " + e.getMessage(), e);
        }
    }
}
