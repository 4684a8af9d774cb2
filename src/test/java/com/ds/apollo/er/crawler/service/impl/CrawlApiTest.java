/*
 * Exercises the v2 crawl API against one standalone webapp started over a new folder with the
 * example data. It covers the registration lifecycle, initial, incremental and maintenance crawls
 * with their counts, canceled and stopped jobs, and moving and deleting crawl folders. Each test
 * registers its own activity with a void end point. start posts startCrawl and returns the job id.
 * completed waits with awaitDone, asserts completion and returns the first tenant status. error
 * expects HTTP 500 and returns the message.
 */
package com.ds.apollo.er.crawler.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ds.apollo.er.crawler.Crawler;
import com.fasterxml.jackson.databind.JsonNode;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The v2 crawl API over the engine stand-in and the example data (12 records of GLOBAL). */
class CrawlApiTest extends WebAppTestBase {

    private static Path dir;

    @BeforeAll
    static void startWebApp() throws Exception {
        dir = newDir("crawl-api");
        startStandalone(dir, true);
    }

    @Test
    void configurationIsRegisteredReadAndUnregistered() throws Exception {
        register("reg");
        final JsonNode config = crawl("getRegisteredCrawlConfiguration", "{\"activity\":\"reg\"}");
        assertEquals("GLOBAL reg VoidCrawlEndPointConfiguration", config.get("tenant").asText() + " " + config.get("activity").asText() + " "
                + config.at("/crawlConfiguration/crawlEndPointConfiguration/type").asText());
        // After unregistering, the follow-up calls fail with 500 and different messages: get and
        // start report not registered, and a second unregister reports an unknown tenant crawl
        // configuration.
        assertNull(crawl("unregisterCrawlConfiguration", "{\"activity\":\"reg\"}"));
        assertTrue(error("getRegisteredCrawlConfiguration", "{\"activity\":\"reg\"}").contains("not registered"));
        assertTrue(error("unregisterCrawlConfiguration", "{\"activity\":\"reg\"}").contains("Unknown tenant crawl configuration"));
        assertTrue(error("startCrawl", "{\"activity\":\"reg\",\"crawlStrategy\":" + initial("") + "}").contains("not registered"));
    }

    @Test
    void crawlsSendTheFilteredRecordsAndTenantStatusFollows() throws Exception {
        // Before registration the activity has no tenant entry, so the status call fails instead
        // of answering registered=false.
        assertTrue(error("getTenantStatus", "{\"activity\":\"crawls\"}").contains("Unknown tenant"));
        register("crawls");
        // Registered but never crawled: not initialized, and all 12 example records count as
        // crawlable events.
        assertTenantStatus(false, 12);
        JsonNode status = completed("crawls", initial("\"BUSINESS_OBJECT\",\"PERSON\""));
        // Filtering on BUSINESS_OBJECT and PERSON loads 5 + 2 = 7 of the 12 records, in 2
        // partitions.
        assertEquals("ERInitialCrawlStatus 7 2", status.get("type").asText() + " " + status.get("nbLoadedRecords") + " " + status.get("nbPartitions"));
        final StringBuilder counts = new StringBuilder();
        // After the initial crawl no events remain, while the item counts still cover all five
        // types: 5+3+2+1+1 = 12.
        assertTenantStatus(true, 0).get("crawlableItemCounts").forEach(c -> counts.append(c.get("type").asText()).append('=')
                .append(c.get("count")).append(' '));
        assertEquals("BUSINESS_OBJECT=5 CONNECTION=3 PERSON=2 POLICY=1 ROLE=1 ", counts.toString());

        // Appending three records makes three crawlable events. The incremental crawl then loads
        // exactly those in one transaction and leaves none.
        Files.writeString(dir.resolve("enovia/GLOBAL/records.csv"), "BUSINESS_OBJECT,20480.31724.11264.4106,1735000000000\n"
                + "CONNECTION,20480.31724.11265.7004,1735000100000\nROLE,20480.31724.11264.8502,1735000200000\n", StandardOpenOption.APPEND);
        assertTenantStatus(true, 3);
        status = completed("crawls", "{\"type\":\"IncrementalCrawlStrategy\"}");
        assertEquals("ERIncrementalCrawlStatus 3 1", status.get("type").asText() + " " + status.get("nbLoadedRecords") + " " + status.get("nbTransactions"));
        assertTenantStatus(true, 0);

        // After the append, the types alone select 5+1 = 6 BUSINESS_OBJECT and 3+1 = 4 CONNECTION
        // records. The date filter narrows only the BUSINESS_OBJECT ones, and the expected total
        // is 6.
        status = completed("crawls", "{\"type\":\"ERMaintenanceCrawlStrategy\",\"clearEventMonitor\":false,\"filters\":{\"types\":[\"BUSINESS_OBJECT\","
                + "\"CONNECTION\"],\"queryDateTimeFilters\":[{\"type\":\"BUSINESS_OBJECT\",\"comparisonOperator\":\"LESS_THAN\","
                + "\"dateTimeSelectable\":\"modified\",\"timeInEpochMilli\":1718705100000}]}}");
        assertEquals("ERMaintenanceCrawlStatus 6", status.get("type").asText() + " " + status.get("nbLoadedRecords"));
    }

    @Test
    void unmonitoredCrawlIsCanceledAndStoppedCrawlEnds() throws Exception {
        register("slow");
        // A record delay of 200 keeps the 5-record crawls running long enough to be watched. The
        // finally block clears it so later tests run at full speed.
        System.setProperty(Crawler.RECORD_DELAY_PROPERTY, "200");
        try {
            // No monitor call follows startMonitoredCrawl, so after the 300 ms interval the job is
            // canceled before all 5 BUSINESS_OBJECT records load.
            final String monitored = crawl("startMonitoredCrawl", "{\"activity\":\"slow\",\"maxMonitorIntervalInMilli\":300,\"crawlStrategy\":"
                    + initial("\"BUSINESS_OBJECT\"") + "}").get("crawlJobId").asText();
            JsonNode job = awaitDone(monitored);
            assertTrue(job.get("canceled").asBoolean() && job.at("/tenantStatuses/0/nbLoadedRecords").asLong() < 5, job.toString());

            final String jobId = start("slow", initial("\"BUSINESS_OBJECT\""));
            JsonNode status = null;
            // Polls every 20 ms, up to 200 times, until the running job has loaded at least 2
            // records, so there is a partition in progress to stop.
            for (int i = 0; i < 200 && (status == null || status.get("nbLoadedRecords").asLong() < 2); i++) {
                Thread.sleep(20);
                status = crawl("getCrawlJobStatus", "{\"crawlJobId\":\"" + jobId + "\"}").at("/tenantStatuses/0");
            }
            // The answer copies the partition's loaded records from the crawl status.
            assertTrue(status.path("nbLoadedRecordsBeingProcessedPartition").asLong() >= 1, status.toString());
            // stopCrawl answers with no result. awaitDone then shows the job canceled and not
            // completed.
            assertNull(crawl("stopCrawl", "{\"crawlJobId\":\"" + jobId + "\"}"));
            job = awaitDone(jobId);
            assertTrue(job.get("canceled").asBoolean() && !job.get("completed").asBoolean(), job.toString());
            // An unknown job id comes back as 500 with a message, read through the error helper.
            assertTrue(error("stopCrawl", "{\"crawlJobId\":\"nope\"}").contains("Unknown crawl job"));
        } finally {
            System.clearProperty(Crawler.RECORD_DELAY_PROPERTY);
        }
    }

    @Test
    void crawlResourcesAreMovedAndDeleted() throws Exception {
        register("src");
        final String jobId = start("src", initial("\"ROLE\""));
        assertTrue(awaitDone(jobId).get("completed").asBoolean());
        // Crawl data lands under data/datasets/<activity>/<jobId>, and a records.csv there shows
        // the finished crawl.
        final Path src = dir.resolve("data/datasets/src/" + jobId);
        final Path dst = dir.resolve("data/datasets/dst/" + jobId);
        assertTrue(Files.isRegularFile(src.resolve("records.csv")));
        // Moving carries the initialized state to dst, so src reports crawlInitialized false
        // afterwards.
        assertNull(crawl("moveCrawlResources", "{\"sourceActivity\":\"src\",\"destActivity\":\"dst\"}"));
        assertFalse(Files.exists(src));
        assertTrue(Files.isRegularFile(dst.resolve("records.csv")));
        assertFalse(crawl("getTenantStatus", "{\"activity\":\"src\"}").get("crawlInitialized").asBoolean());
        assertTrue(crawl("getTenantStatus", "{\"activity\":\"dst\"}").get("crawlInitialized").asBoolean());
        // Deleting removes the folder and resets dst to not initialized.
        assertNull(crawl("deleteCrawlResources", "{\"activity\":\"dst\"}"));
        assertFalse(Files.exists(dst));
        assertFalse(crawl("getTenantStatus", "{\"activity\":\"dst\"}").get("crawlInitialized").asBoolean());
    }

    /**
     * Registration with a void end point answers with no result, which is why the call is asserted
     * null.
     */
    private static void register(final String activity) throws Exception {
        assertNull(crawl("registerOrUpdateCrawlConfiguration", "{\"activity\":\"" + activity
                + "\",\"crawlConfiguration\":{\"crawlEndPointConfiguration\":{\"type\":\"VoidCrawlEndPointConfiguration\"}}}"));
    }

    /**
     * types is pasted into the JSON array as-is, so callers pass quoted names, and an empty string
     * gives an empty types array.
     */
    private static String initial(final String types) {
        return "{\"type\":\"ERInitialCrawlStrategy\",\"reset\":true,\"filters\":{\"types\":[" + types + "]}}";
    }

    private static String start(final String activity, final String strategy) throws Exception {
        return crawl("startCrawl", "{\"activity\":\"" + activity + "\",\"crawlStrategy\":" + strategy + "}").get("crawlJobId").asText();
    }

    /**
     * Returns the first tenant status, which carries the per-strategy counts the tests compare.
     */
    private static JsonNode completed(final String activity, final String strategy) throws Exception {
        final JsonNode job = awaitDone(start(activity, strategy));
        assertTrue(job.get("completed").asBoolean(), job.toString());
        return job.at("/tenantStatuses/0");
    }

    /**
     * Always queries the activity "crawls". The three fields are joined into one string, so a
     * single failure message shows all of them.
     */
    private static JsonNode assertTenantStatus(final boolean crawlInitialized, final long crawlableEventCount) throws Exception {
        final JsonNode status = crawl("getTenantStatus", "{\"activity\":\"crawls\"}");
        assertEquals("true " + crawlInitialized + " " + crawlableEventCount,
                status.get("registered") + " " + status.get("crawlInitialized") + " " + status.get("crawlableEventCount"));
        return status;
    }

    /**
     * In the v2 crawl API a failed operation is answered with 500, and only its message is
     * returned here.
     */
    private static String error(final String operation, final String params) throws Exception {
        final HttpResponse<String> response = send("POST", "/er-crawler/api/2/crawl/" + operation, params);
        assertEquals(500, response.statusCode(), response.body());
        return JSON.readTree(response.body()).get("message").asText();
    }
}
