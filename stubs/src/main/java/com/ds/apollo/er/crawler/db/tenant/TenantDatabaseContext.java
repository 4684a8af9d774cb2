// Stand-in for the ENOVIA database: a tenant's folder with its variables, records (kind, id, modification time) and data model.
package com.ds.apollo.er.crawler.db.tenant;

import com.ds.apollo.er.crawler.data.RecordKind;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import matrix.util.MatrixException;

public class TenantDatabaseContext implements AutoCloseable {

    // Also the line of a crawl data set's records file.
    public record Record(RecordKind kind, String id, long modificationTimeInEpochMilli) {

        // One record a line: KIND,id,modificationTimeInEpochMilli ('#' starts a comment line).
        public static List<Record> read(final Path file) throws IOException {
            final List<Record> records = new ArrayList<>();
            for (final String line : Files.readAllLines(file)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    final String[] fields = line.trim().split(",");
                    records.add(new Record(RecordKind.valueOf(fields[0]), fields[1], Long.parseLong(fields[2])));
                }
            }
            return records;
        }

        public static void write(final Path file, final List<Record> records) throws IOException {
            Files.write(file, records.stream().map(record -> record.kind() + "," + record.id() + "," + record.modificationTimeInEpochMilli()).toList());
        }
    }

    private final String tenant;
    private final Path tenantDirPath;

    TenantDatabaseContext(final String tenant, final Path tenantDirPath) {
        this.tenant = tenant;
        this.tenantDirPath = tenantDirPath;
    }

    public String getTenant() {
        return this.tenant;
    }

    public String getStringEnvironmentVariable(final String name) throws MatrixException {
        try {
            return loadProperties("variables.properties").getProperty(name);
        }
        catch (final IOException exc) {
            throw new MatrixException("Unable to read environment variable [tenant='" + this.tenant + "', name='" + name + "']", exc);
        }
    }

    public List<Record> getRecords() throws IOException {
        final Path file = this.tenantDirPath.resolve("records.csv");
        return Files.exists(file) ? Record.read(file) : List.of();
    }

    // <Fragment>.<attribute>=<type> lines: fragment -> (attribute -> type), sorted.
    public Map<String, Map<String, String>> getDataModel() throws IOException {
        final Map<String, Map<String, String>> dataModel = new TreeMap<>();
        loadProperties("datamodel.properties").forEach((key, type) -> {
            final String[] names = key.toString().split("\\.", 2);
            dataModel.computeIfAbsent(names[0], fragment -> new TreeMap<>()).put(names[1], type.toString());
        });
        return dataModel;
    }

    // Nothing is held open.
    @Override
    public void close() throws IOException {
    }

    private Properties loadProperties(final String fileName) throws IOException {
        final Properties properties = new Properties();
        final Path file = this.tenantDirPath.resolve(fileName);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            }
        }
        return properties;
    }
}
