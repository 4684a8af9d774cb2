/*
 * Starts the webapp in each mode and checks where that mode puts its config and log folders:
 * standalone with a data folder, standalone falling back to the user folder, and the start3DSpace
 * mode reading its variables from a copied database. The data-folder test also compares
 * getIndexDataModel, with and without useText, against the example datamodel.properties. The last
 * test removes the trace path and expects every API to answer 503. Each test stops the webapp
 * itself, and the whole class is skipped when platform variables are set in the process
 * environment.
 */
package com.ds.apollo.er.crawler.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.hash.Hashing;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartModesTest extends WebAppTestBase {

    private static final Map<String, String> URLS = Map.of("PASSPORT_URL", "http://127.0.0.1:1/passport", "REGISTRY_URL", "http://127.0.0.1:1/registry");

    @BeforeAll
    static void noPlatformVariablesInProcessEnvironment() {
        for (final String name : new String[] {"MX_TRACE_FILE_PATH", "PASSPORT_URL", "REGISTRY_URL", "PodDefinitionName"}) {
            // Skips the class when one of these variables is set in the real environment, since it
            // could change which mode the webapp picks.
            assumeTrue(System.getenv(name) == null, name + " is set in the process environment");
        }
    }

    @Test
    void standaloneWithDataDirAnswersAndGivesTheIndexDataModel() throws Exception {
        final Path dir = newDir("modes-data-dir");
        startStandalone(dir, true);
        assertAnswersWithFoldersUnder(dir.resolve("data/config"), dir.resolve("data/log"));
        // Without useText the model equals datamodel.properties. With useText, every attribute
        // typed string is expected as text.
        assertEquals(expectedDataModel(false), fragments(crawl("getIndexDataModel", "{}")));
        assertEquals(expectedDataModel(true), fragments(crawl("getIndexDataModel", "{\"useText\":true}")));
        stop();
    }

    @Test
    void standaloneWithoutDataDirUsesTheUserDir() throws Exception {
        final Path dir = newDir("modes-user-dir");
        startStandalone(dir, false);
        // Without a data folder, config and log go under .er-crawler in the user folder, which is
        // the test folder here.
        assertAnswersWithFoldersUnder(dir.resolve(".er-crawler/config"), dir.resolve(".er-crawler/log"));
        stop();
    }

    @Test
    void threedSpaceReadsItsVariablesFromTheDatabaseAndIsNotCloud() throws Exception {
        final Path dir = newDir("modes-3dspace");
        final Map<String, String> variables = new TreeMap<>(URLS);
        variables.put("MX_TRACE_FILE_PATH", dir.resolve("mxtrace").toString());
        start3DSpace(dir, copyDatabase(dir, variables));
        // The config folder is keyed by the SHA-256 hex of the tomcat folder path, while the log
        // goes under the trace path's er-crawler/log.
        final String containerId = Hashing.sha256().hashString(dir.resolve("tomcat").toString(), StandardCharsets.UTF_8).toString();
        assertAnswersWithFoldersUnder(dir.resolve(".er-crawler/config").resolve(containerId), dir.resolve("mxtrace/er-crawler/log"));
        assertTrue(crawlServices().getCrawlerEnvironment() instanceof ThreedSpaceCrawlerEnvironment);
        assertFalse(crawlServices().getCrawlerEnvironment().isCloudEnvironment());
        stop();
    }

    @Test
    void threedSpaceWithoutTraceFilePathAnswers503() throws Exception {
        final Path dir = newDir("modes-3dspace-no-trace");
        final Path database = copyDatabase(dir, URLS);
        final Path variables = database.resolve("GLOBAL/variables.properties");
        // Dropping the MX_TRACE_FILE_PATH line makes the start3DSpace start fail, leaving no crawl
        // services.
        Files.write(variables, Files.readAllLines(variables).stream().filter(l -> !l.startsWith("MX_TRACE_FILE_PATH")).toList());
        start3DSpace(dir, database);
        assertNull(crawlServices());
        assertEquals(503, send("POST", "/er-crawler/api/2/crawl/ping", "{}").statusCode());
        assertEquals(503, send("POST", "/er-crawler/api/2/maintenance/ping", "{}").statusCode());
        assertEquals(503, send("GET", "/er-crawler/crawl-api/ping", null).statusCode());
        stop();
    }

    private static void assertAnswersWithFoldersUnder(final Path configDir, final Path logDir) throws Exception {
        assertEquals(0, crawl("getCrawlJobsStatuses", "{}").size());
        assertTrue(Files.isRegularFile(configDir.resolve("crawler-id")), configDir.toString());
        assertTrue(Files.isRegularFile(logDir.resolve("er-crawler.log")), logDir.toString());
    }

    /**
     * Flattens the fragments into fragment name, then attribute name, then value. TreeMap ordering
     * makes the comparison independent of JSON order.
     */
    private static Map<String, Map<String, String>> fragments(final JsonNode model) {
        final Map<String, Map<String, String>> fragments = new TreeMap<>();
        model.get("fragments").forEach(f -> f.get("attributes").fields()
                .forEachRemaining(a -> fragments.computeIfAbsent(f.get("name").asText(), k -> new TreeMap<>()).put(a.getKey(), a.getValue().asText())));
        return fragments;
    }

    private static Map<String, Map<String, String>> expectedDataModel(final boolean useText) throws Exception {
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(EXAMPLE.resolve("enovia/GLOBAL/datamodel.properties"))) {
            properties.load(reader);
        }
        final Map<String, Map<String, String>> fragments = new TreeMap<>();
        // Keys have the form fragment.attribute, so a key a.b with value string becomes a -> b ->
        // string, or a -> b -> text when useText is set.
        properties.forEach((k, v) -> fragments.computeIfAbsent(k.toString().split("\\.")[0], f -> new TreeMap<>())
                .put(k.toString().split("\\.")[1], useText && "string".equals(v) ? "text" : v.toString()));
        return fragments;
    }
}
