/*
 * Tests both v1 APIs, the ER crawl API and the generic crawl API, against one standalone webapp
 * with tenant GLOBAL and a void end point. post and get wrap send and expect a successful JSON
 * answer. crawlToDone starts a crawl through the given API, polls that API's isCrawlJobDone with
 * query parameters, then reads the final status through the ER API, so a job started through the
 * generic API must be visible to the ER API. The ER test covers crawler and logging configuration,
 * registration, initial and maintenance crawls, tenant and crawler status, and unregistration. The
 * generic test repeats registration and crawls with a last-modified date range.
 */
package com.ds.apollo.er.crawler.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import java.net.http.HttpResponse;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The v1 ER crawl API and the v1 generic crawl API through the running webapp (activity "default").
class V1ApiTest extends WebAppTestBase {

    private static final String ER = "/er-crawler/crawl/";
    private static final String GENERIC = "/er-crawler/crawl-api/";
    /**
     * The same JSON is the registration payload and the expected listing, so the server must echo
     * exactly these fields.
     */
    private static final String TENANT = "{\"name\":\"GLOBAL\",\"crawlEndPointConfiguration\":{\"type\":\"VoidCrawlEndPointConfiguration\"}}";

    @BeforeAll
    static void startWebApp() throws Exception {
        startStandalone(newDir("v1-api"), true);
    }

    private static JsonNode post(final String path, final String body) throws Exception {
        // Only POST sets the Content-Type header. GET calls carry their parameters in the query
        // string.
        return ok(send("POST", path, body, "Content-Type", "application/json"));
    }

    private static JsonNode get(final String path) throws Exception {
        return ok(send("GET", path, null));
    }

    // Starts a crawl through the api, follows it to done with the api's isCrawlJobDone, answers its ER v1 status.
    private static JsonNode crawlToDone(final String api, final String strategy) throws Exception {
        final String jobId = post(api + "startCrawl", "{\"tenant\":\"GLOBAL\",\"crawlStrategy\":" + strategy + "}").get("crawlJobId").asText();
        final String done = api + "isCrawlJobDone?tenant=GLOBAL&crawlJobId=" + jobId;
        // Up to 200 polls 50 ms apart, then one more check so a timeout fails with a clear
        // assertion.
        for (int i = 0; i < 200 && !get(done).asBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(get(done).asBoolean());
        final JsonNode status = get(ER + "getCrawlJobStatus?crawlJobId=" + jobId);
        assertEquals(jobId, status.get("jobId").asText());
        assertTrue(status.get("completed").asBoolean(), status.toString());
        assertEquals("GLOBAL", status.at("/tenantStatuses/0/tenant").asText());
        return status;
    }

    private static void assertStatusAndStopUnknownJob(final String api) throws Exception {
        final JsonNode status = get(api + "getTenantStatus?tenant=GLOBAL");
        assertEquals("GLOBAL", status.get("tenant").asText());
        assertTrue(status.get("registered").asBoolean() && status.get("crawlInitialized").asBoolean(), status.toString());
        // This compares JSON text, so the field order inside each count object matters here.
        assertTrue(status.get("crawlableItemCounts").toString().contains("{\"type\":\"BUSINESS_OBJECT\",\"count\":5}"), status.toString());
        // A stop for a job id that doesn't exist answers 500 with the error type
        // UNKNOWN_CRAWL_JOB.
        final HttpResponse<String> stop = send("POST", api + "stopCrawl", "{\"crawlJobId\":\"no-such-job\",\"tenant\":\"GLOBAL\"}");
        assertEquals(500, stop.statusCode(), stop.body());
        assertEquals("UNKNOWN_CRAWL_JOB", JSON.readTree(stop.body()).get("type").asText());
    }

    @Test
    void erApiSetsAndGetsCrawlerAndLoggingConfiguration() throws Exception {
        // Set answers with no result. Get then echoes the values, and eventMonitorName comes from
        // the server because the request does not set it.
        assertNull(post(ER + "setCrawlerConfiguration", "{\"crawlerConfiguration\":{\"computeTenantStats\":true,\"nbParallelCrawlJobs\":3,\"maxCompletedCrawlJobStatuses\":50}}"));
        final JsonNode crawler = get(ER + "getCrawlerConfiguration");
        assertEquals(3, crawler.get("nbParallelCrawlJobs").asInt());
        assertEquals(50, crawler.get("maxCompletedCrawlJobStatuses").asInt());
        assertEquals("er-crawler", crawler.get("eventMonitorName").asText());
        assertTrue(crawler.get("lastModificationTimeInEpochMilli").asLong() > 0, crawler.toString());

        assertTrue(get(ER + "getLoggingConfiguration").get("loggers").size() > 0);
        assertNull(post(ER + "setLoggingConfiguration", "{\"loggingConfiguration\":{\"loggers\":[{\"name\":\"com.ds.apollo.er\",\"level\":\"DEBUG\"}]}}"));
        final JsonNode logging = get(ER + "getLoggingConfiguration");
        // Before the set the list was not empty, and afterwards it holds only the one DEBUG
        // logger, so the set replaces the list instead of merging into it.
        assertEquals("[{\"name\":\"com.ds.apollo.er\",\"level\":\"DEBUG\"}]", logging.get("loggers").toString());
        assertTrue(logging.get("lastModificationTimeInEpochMilli").asLong() > 0, logging.toString());
    }

    @Test
    void erApiRegistersCrawlsReportsAndUnregisters() throws Exception {
        assertNull(post(ER + "registerOrUpdateTenant", "{\"tenantCrawlConfiguration\":" + TENANT + "}"));
        assertEquals(JSON.readTree(TENANT), get(ER + "listRegisteredTenants").at("/configurations/0"));

        final JsonNode initial = crawlToDone(ER, "{\"type\":\"InitialCrawlStrategy\",\"reset\":true}");
        assertEquals("InitialCrawlStatus", initial.at("/tenantStatuses/0/type").asText());
        // The initial crawl loads all 12 example records. The maintenance crawl filtered on
        // CONNECTION loads 3.
        assertEquals(12, initial.at("/tenantStatuses/0/nbLoadedRecords").asLong());
        final JsonNode maintenance = crawlToDone(ER, "{\"type\":\"MaintenanceCrawlStrategy\",\"filters\":{\"types\":[\"CONNECTION\"]}}");
        assertEquals("MaintenanceCrawlStatus", maintenance.at("/tenantStatuses/0/type").asText());
        assertEquals(3, maintenance.at("/tenantStatuses/0/nbLoadedRecords").asLong());

        assertStatusAndStopUnknownJob(ER);
        assertEquals("GLOBAL", get(ER + "getTenantStatuses?tenants=GLOBAL").at("/0/tenant").asText());
        // An empty tenants list still answers with GLOBAL first, so it is not treated as asking
        // for no tenants.
        assertEquals("GLOBAL", post(ER + "getTenantStatuses", "{\"tenants\":[]}").at("/0/tenant").asText());
        final JsonNode crawler = get(ER + "getCrawlerStatus");
        final String jobs = crawler.get("crawlJobsStatuses").toString();
        assertTrue(jobs.contains(initial.get("jobId").asText()) && jobs.contains(maintenance.get("jobId").asText()), jobs);
        assertEquals("GLOBAL", crawler.at("/tenantStatuses/0/tenant").asText());

        // In the ER API unregisterTenant is a GET that answers no result, and the listing is empty
        // afterwards.
        assertNull(get(ER + "unregisterTenant?tenant=GLOBAL"));
        assertEquals(0, get(ER + "listRegisteredTenants").get("configurations").size());
    }

    @Test
    void genericApiRegistersCrawlsWithDateRangeReportsAndUnregisters() throws Exception {
        // The generic API wraps the tenant in config instead of tenantCrawlConfiguration, and
        // lists tenants as a bare array.
        assertNull(post(GENERIC + "registerOrUpdateTenant", "{\"config\":" + TENANT + "}"));
        assertEquals(JSON.readTree("[" + TENANT + "]"), get(GENERIC + "listRegisteredTenants"));

        assertEquals(12, crawlToDone(GENERIC, "{\"type\":\"InitialCrawlStrategy\",\"reset\":true}").at("/tenantStatuses/0/nbLoadedRecords").asLong());
        // Records modified from 2024-03-21 08:45 to 2024-06-18 10:05 UTC, both ends included: 4 of the 12.
        final JsonNode range = crawlToDone(GENERIC, "{\"type\":\"MaintenanceCrawlStrategy\",\"filters\":{\"lastModifiedDateFilter\":"
                + "{\"startTimeInEpochMilli\":1711010700000,\"endTimeInEpochMilli\":1718705100000}}}");
        assertEquals("MaintenanceCrawlStatus", range.at("/tenantStatuses/0/type").asText());
        assertEquals(4, range.at("/tenantStatuses/0/nbLoadedRecords").asLong());

        // The generic API gives the same tenant status and unknown-job error as the ER API.
        assertStatusAndStopUnknownJob(GENERIC);
        // Here unregistering takes a POST body, where the ER API uses a GET query parameter.
        assertNull(post(GENERIC + "unregisterTenant", "{\"tenant\":\"GLOBAL\"}"));
        assertEquals(0, get(GENERIC + "listRegisteredTenants").size());
    }
}
