/*
 * Drives the v2 crawl and maintenance JSON endpoints over HTTP in two nested groups. Each group
 * restarts the shared webapp in its own @BeforeAll: one with a normal standalone start, and one
 * whose crawl configuration path points to missing.properties in a new folder, so the listener
 * fails. The error helper checks that the HTTP status and the status field of the JSON body agree,
 * then returns the parsed body for message checks. Per-class lifecycle is what allows a non-static
 * @BeforeAll inside each nested class.
 */
package com.ds.apollo.er.crawler.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import java.net.http.HttpResponse;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** JSON over HTTP of the four API base servlets: answers, validation and error statuses, in a started and a failed webapp. */
class ApiProtocolTest extends WebAppTestBase {

    private static final String V2_CRAWL = "/er-crawler/api/2/crawl/";
    private static final String V2_MAINTENANCE = "/er-crawler/api/2/maintenance/";

    /**
     * Both checks pass the raw body as the failure message, so a mismatch shows what the server
     * actually answered.
     */
    private static JsonNode error(final int status, final HttpResponse<String> response) throws Exception {
        assertEquals(status, response.statusCode(), response.body());
        final JsonNode body = JSON.readTree(response.body());
        assertEquals(status, body.get("status").asInt(), response.body());
        return body;
    }

    @Nested
    @TestInstance(TestInstance.Lifecycle.PER_CLASS)
    class Started {

        @BeforeAll
        void startWebApp() throws Exception {
            // Stopping first matters because a webapp from the other nested group may still be
            // running in the shared base state.
            stop();
            startStandalone(newDir("proto"), true);
        }

        @Test
        void v2PingAnswersAndUnknownOperationIsNotFound() throws Exception {
            // An empty body is accepted as well as an empty JSON object, and both pings answer
            // with no result.
            assertNull(crawl("ping", "{}"));
            assertNull(crawl("ping", ""));
            error(404, send("POST", V2_CRAWL + "noSuchOperation", "{}"));
        }

        @Test
        void v2RefusesInvalidRequestsWith400() throws Exception {
            final JsonNode missing = error(400, send("POST", V2_CRAWL + "startCrawl", "{\"activity\":\"a1\"}"));
            assertTrue(missing.get("message").asText().contains("'crawlStrategy' is required"), missing.toString());
            final JsonNode badName = error(400, send("POST", V2_CRAWL + "startCrawl",
                    "{\"activity\":\"bad name!\",\"crawlStrategy\":{\"type\":\"ERInitialCrawlStrategy\"}}"));
            assertTrue(badName.get("message").asText().contains("bad name!"), badName.toString());
            // Truncated JSON is a parse failure, and it is expected as 400 rather than 500.
            error(400, send("POST", V2_CRAWL + "getCrawlJobStatus", "{\"crawlJobId\":"));
        }
    }

    @Nested
    @TestInstance(TestInstance.Lifecycle.PER_CLASS)
    class ListenerFailed {

        @BeforeAll
        void startWithMissingConfig() throws Exception {
            stop();
            start(Map.of("com.ds.apollo.er.crawler.service.crawlConfigPath",
                    newDir("proto-failed").resolve("missing.properties").toString()));
        }

        @Test
        void v2AndV1ApisAreUnavailable() throws Exception {
            assertNull(crawlServices());
            // With the listener failed there are no crawl services, so all four API base paths, v2
            // and both v1, answer 503 instead of dispatching.
            error(503, send("POST", V2_CRAWL + "ping", "{}"));
            error(503, send("POST", V2_MAINTENANCE + "getCrawlerStatus", "{}"));
            assertEquals(503, send("GET", "/er-crawler/crawl/ping", null).statusCode());
            assertEquals(503, send("GET", "/er-crawler/crawl-api/ping", null).statusCode());
        }
    }
}
