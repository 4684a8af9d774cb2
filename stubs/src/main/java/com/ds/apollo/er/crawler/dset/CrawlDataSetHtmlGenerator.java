// Stand-in for the ER crawler data set tools: an HTML report of each crawl data set, from a FreeMarker template.
package com.ds.apollo.er.crawler.dset;

import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext.Record;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class CrawlDataSetHtmlGenerator {

    private static final Configuration FREEMARKER = new Configuration(Configuration.VERSION_2_3_34);

    static {
        FREEMARKER.setClassForTemplateLoading(CrawlDataSetHtmlGenerator.class, "");
    }

    // <dstDir>/<id>.html for each data set folder <dataSetDir>/<id> (its dataset.properties and records.csv).
    public static void generateHtml(final Path dstDir, final Path dataSetDir, final Set<String> dataSetIds)
            throws IOException, TemplateException, URISyntaxException {
        final Template template = FREEMARKER.getTemplate("dataset.ftlh");
        for (final String id : dataSetIds) {
            final Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(dataSetDir.resolve(id).resolve("dataset.properties"))) {
                properties.load(reader);
            }
            try (Writer writer = Files.newBufferedWriter(dstDir.resolve(id + ".html"))) {
                template.process(Map.of("id", id, "properties", new TreeMap<>(properties), "records",
                        Record.read(dataSetDir.resolve(id).resolve("records.csv"))), writer);
            }
        }
    }

    private CrawlDataSetHtmlGenerator() {
    }
}
