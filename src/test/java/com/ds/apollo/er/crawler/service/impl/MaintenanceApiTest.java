/*
 * Tests the v2 maintenance API over one standalone webapp. The order is fixed because later tests
 * change shared state: the logging level, the crawler configuration and finally a full restart.
 * crawled registers an activity with a void end point and waits for an initial crawl to complete.
 * crawlerIdsOfThreads takes thread names from getStackTraces and extracts their crawler id part,
 * which ties running crawler threads to the crawler-id file. The tests cover crawler status, stack
 * traces, a logging level taking effect in the log file, the diagnostic zip contents, request
 * validation, and a crawler configuration that survives a restart.
 */
package com.ds.apollo.er.crawler.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MaintenanceApiTest extends WebAppTestBase {

    /**
     * Matches whole names like er-crawler-<id>-job-<n>. The greedy group keeps everything before
     * the last -job-<digits>, so er-crawler-abc-1-job-7 gives abc-1.
     */
    private static final Pattern CRAWLER_THREAD = Pattern.compile("er-crawler-(.+)-job-\\d+");
    private static Path dir;

    @BeforeAll
    static void startWebApp() throws Exception {
        dir = newDir("maintenance");
        startStandalone(dir, true);
    }

    private static JsonNode maintenance(final String operation, final String params) throws Exception {
        return ok(send("POST", "/er-crawler/api/2/maintenance/" + operation, params));
    }

    private static String crawled(final String activity) throws Exception {
        // The register-or-update result is ignored, which lets crawled run twice for the same
        // activity, as the last test does.
        crawl("registerOrUpdateCrawlConfiguration", "{\"activity\":\"" + activity
                + "\",\"crawlConfiguration\":{\"crawlEndPointConfiguration\":{\"type\":\"VoidCrawlEndPointConfiguration\"}}}");
        final String jobId = crawl("startCrawl", "{\"activity\":\"" + activity
                + "\",\"crawlStrategy\":{\"type\":\"ERInitialCrawlStrategy\",\"reset\":true}}").get("crawlJobId").asText();
        assertTrue(awaitDone(jobId).get("completed").asBoolean());
        return jobId;
    }

    private static Set<String> crawlerIdsOfThreads() throws Exception {
        final Set<String> ids = new HashSet<>();
        for (final JsonNode thread : maintenance("getStackTraces", "{}")) {
            final Matcher m = CRAWLER_THREAD.matcher(thread.get("name").asText());
            // Threads that don't match, such as main or the qtp pool, are skipped.
            if (m.matches()) {
                ids.add(m.group(1));
            }
        }
        return ids;
    }

    @Test
    @Order(1)
    void crawlerStatusListsTheJobAndTheTenantItemCounts() throws Exception {
        final String jobId = crawled("status");
        final JsonNode status = maintenance("getCrawlerStatus", "{}");
        // findValuesAsText collects every jobId field anywhere below the job statuses.
        assertTrue(status.get("crawlJobsStatuses").findValuesAsText("jobId").contains(jobId));
        // The tenant entry is picked by its activity, after converting the array node to a Java
        // array so it can be streamed.
        final JsonNode tenant = Stream.of(JSON.treeToValue(status.get("tenantStatuses"), JsonNode[].class))
                .filter(t -> "status".equals(t.get("activity").asText())).findFirst().orElseThrow();
        assertEquals("GLOBAL", tenant.get("tenant").asText());
        assertTrue(tenant.get("crawlInitialized").asBoolean());
        final Map<String, Long> counts = new HashMap<>();
        tenant.get("crawlableItemCounts").forEach(c -> counts.put(c.get("type").asText(), c.get("count").asLong()));
        assertEquals(Map.of("BUSINESS_OBJECT", 5L, "CONNECTION", 3L, "PERSON", 2L, "POLICY", 1L, "ROLE", 1L), counts);
    }

    @Test
    @Order(2)
    void stackTracesListTheRunningThreads() throws Exception {
        final Map<String, JsonNode> threads = new HashMap<>();
        maintenance("getStackTraces", "{}").forEach(t -> threads.put(t.get("name").asText(), t));
        // The supplier form builds the thread-name text only when the assertion fails.
        assertTrue(threads.get("main").get("stack").size() > 0, threads.keySet()::toString);
        // Names starting with qtp come from Jetty's QueuedThreadPool, so server worker threads are
        // listed too.
        assertTrue(threads.keySet().stream().anyMatch(n -> n.startsWith("qtp")), threads.keySet()::toString);
    }

    @Test
    @Order(3)
    void loggingConfigurationIsSetAndADebugLevelTakesEffectInTheLogFile() throws Exception {
        final Path logFile = dir.resolve("data/log/er-crawler.log");
        crawl("ping", "{}");
        // At the default level the ping is not logged, which shows that the later DEBUG line comes
        // from the new configuration.
        assertTrue(Files.readAllLines(logFile).stream().noneMatch(l -> l.contains("Received 'ping' command")));
        maintenance("setLoggingConfiguration", "{\"config\":{\"loggers\":[{\"name\":\"com.ds.apollo\",\"level\":\"DEBUG\"}]}}");
        final JsonNode config = maintenance("getLoggingConfiguration", "{}");
        assertEquals("DEBUG", config.get("loggers").get(0).get("level").asText());
        assertTrue(config.get("lastModificationTimeInEpochMilli").asLong() > 0);
        crawl("ping", "{}");
        assertTrue(Files.readAllLines(logFile).stream().anyMatch(l -> l.contains("DEBUG") && l.contains("Received 'ping' command")));
    }

    @Test
    @Order(4)
    void diagnosticZipHoldsConfigLogDataSetReportAndStackTraces() throws Exception {
        final String jobId = crawled("diag");
        // A raw HttpClient is used because the answer is a binary zip, while send returns a String
        // body. server.getURI() is concatenated directly, so it has to end with a slash.
        final HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.getURI()
                + "er-crawler/api/2/maintenance/getDianosticZipFile")).POST(HttpRequest.BodyPublishers.ofString("{}")).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode());
        final Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body()))) {
            // Each entry is read fully before moving to the next, and its name becomes the map key
            // for the checks below.
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        final Path config = dir.resolve("data/config");
        // Every regular file under data/config must appear in the zip under config/ with the same
        // relative path.
        try (Stream<Path> files = Files.walk(config)) {
            files.filter(Files::isRegularFile).map(f -> "config/" + config.relativize(f))
                    .forEach(f -> assertTrue(entries.containsKey(f), f + " in " + entries.keySet()));
        }
        assertTrue(entries.get("log/er-crawler.log").contains("Started crawler"));
        // The data set report for the job is an HTML file named after the job id, and it contains
        // one of the example record ids.
        assertTrue(entries.get("datasets/" + jobId + ".html").contains("20480.31724.11264.4101"));
        assertTrue(entries.get("StackTraces.out").contains("\"main\""));
    }

    @Test
    @Order(5)
    void setCrawlerConfigurationWithoutConfigurationAnswers400() throws Exception {
        final HttpResponse<String> response = send("POST", "/er-crawler/api/2/maintenance/setCrawlerConfiguration", "{}");
        // A missing config is a validation failure, answered with 400 rather than a server error.
        assertEquals(400, response.statusCode());
        assertTrue(response.body().contains("'config' is required"), response.body());
    }

    @Test
    @Order(6)
    void crawlerConfigurationIsSetRecreatesTheCrawlerAndOutlivesARestartWithTheRegistrations() throws Exception {
        crawled("conf");
        // The id stored in data/config/crawler-id must be the one embedded in every crawler thread
        // name.
        final Set<String> crawlerId = Set.of(Files.readString(dir.resolve("data/config/crawler-id")).trim());
        assertEquals(crawlerId, crawlerIdsOfThreads());
        // before is taken so that the modification and start times can be checked as coming from
        // this call.
        final long before = System.currentTimeMillis();
        // Setting the configuration recreates the crawler. Afterwards no job statuses remain, no
        // tenant has item counts because computeTenantStats is off, and the start time is new.
        maintenance("setCrawlerConfiguration", "{\"config\":{\"computeTenantStats\":false,\"nbParallelCrawlJobs\":3}}");
        final JsonNode config = maintenance("getCrawlerConfiguration", "{}");
        // asBoolean(true) defaults to true, so a missing field fails the check rather than passing
        // it.
        assertEquals(false, config.get("computeTenantStats").asBoolean(true));
        assertEquals(3, config.get("nbParallelCrawlJobs").asInt());
        assertTrue(config.get("lastModificationTimeInEpochMilli").asLong() >= before);
        final JsonNode status = maintenance("getCrawlerStatus", "{}");
        assertEquals(0, status.get("crawlJobsStatuses").size());
        status.get("tenantStatuses").forEach(t -> assertNull(t.get("crawlableItemCounts"), t::toString));
        assertTrue(status.get("startTimeInEpochMilli").asLong() >= before);

        // A restart over the same folder must give back the same configuration, the conf
        // registration and the same crawler id.
        stop();
        startStandalone(dir, true);
        // JsonNode equality compares whole trees, so lastModificationTimeInEpochMilli must also be
        // unchanged by the restart.
        assertEquals(config, maintenance("getCrawlerConfiguration", "{}"));
        assertEquals("conf", crawl("getRegisteredCrawlConfiguration", "{\"activity\":\"conf\"}").get("activity").asText());
        assertTrue(crawl("getTenantStatus", "{\"activity\":\"conf\"}").get("registered").asBoolean());
        crawled("conf");
        assertEquals(crawlerId, crawlerIdsOfThreads());
    }
}
