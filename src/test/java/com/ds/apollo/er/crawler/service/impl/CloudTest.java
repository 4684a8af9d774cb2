/*
 * Runs the webapp in cloud mode against a local platform server that answers passport, registry
 * and SGI manager calls. The copied database variables point the webapp at that server and at an
 * in-VM messaging broker. startCloud puts a CAS ticket validation filter in front of every path,
 * logs in once through CASHelper and keeps the JSESSIONID for all tests. The cloud helper sends
 * that cookie together with the forwarded host header that picks the tenant. The tests check the
 * outbound platform calls made by registration, that a cloud Kafka crawl loads the tenant, and how
 * a missing session, a missing tenant, a failing SGI manager and a non-cloud end point are
 * refused.
 */
package com.ds.apollo.er.crawler.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dassault_systemes.platform.PlatformStandIn;
import com.ds.apollo.er.crawler.util.CASHelper;
import com.fasterxml.jackson.databind.JsonNode;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Map;
import javax.servlet.DispatcherType;
import org.eclipse.jetty.servlet.FilterHolder;
import org.jasig.cas.client.validation.Cas30ProxyReceivingTicketValidationFilter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Cloud mode against the platform stand-in: registry, passport, SGI manager and pod messaging broker.
class CloudTest extends WebAppTestBase {

    private static PlatformStandIn platform;
    private static String session;

    @BeforeAll
    static void startCloud() throws Exception {
        // The same service name is given as POD_MESSAGING_SERVICE below, and it appears as
        // onBehalfService in the ticket request the test checks.
        platform = new PlatformStandIn(0, 0, "er-crawler-svc");
        final Path dir = newDir("cloud");
        // The vm URL with create=false refers to a broker that must already exist in this JVM,
        // which is why the platform object is built before the webapp starts.
        final Path db = copyDatabase(dir, Map.of("MX_TRACE_FILE_PATH", dir.resolve("mxtrace").toString(), "PASSPORT_URL", platform.url + "/3dpassport",
                "REGISTRY_URL", platform.url + "/registry", "PodDefinitionName", "pod1", "POD_MESSAGING_URL", "vm://platform?create=false",
                "POD_MESSAGING_SERVICE", "er-crawler-svc"));
        // TENANT1 gets a copy of the GLOBAL records and data model, so its crawl loads the same 12
        // records the later assertion expects.
        for (final String file : new String[] {"records.csv", "datamodel.properties"}) {
            Files.copy(db.resolve("GLOBAL").resolve(file), Files.createDirectories(db.resolve("TENANT1")).resolve(file));
        }
        start3DSpace(dir, db);
        // The filter is added after start3DSpace, onto the running webApp, and it matches every
        // request path, so even healthcheck and the v1 API need a CAS session.
        final FilterHolder cas = new FilterHolder(Cas30ProxyReceivingTicketValidationFilter.class);
        cas.setInitParameter("casServerUrlPrefix", platform.url + "/3dpassport");
        // serverName is the server's own URI, so the validated service URL matches the healthcheck
        // URL used for the login below.
        cas.setInitParameter("serverName", server.getURI().toString());
        cas.setInitParameter("redirectAfterValidation", "false");
        webApp.addFilter(cas, "/*", EnumSet.of(DispatcherType.REQUEST));
        // Only the JSESSIONID cookie is kept, and orElseThrow fails the whole class if the login
        // did not yield one.
        session = CASHelper.login(platform.url + "/3dpassport", server.getURI().resolve("/er-crawler/healthcheck").toString(), "svc_SGI_CloudUser", "pw")
                .stream().filter(c -> "JSESSIONID".equals(c.getName())).findFirst().orElseThrow().getValue();
    }

    @AfterAll
    static void stopCloud() throws Exception {
        stop();
        platform.close();
    }

    /**
     * A header name and its value, passed to send as a pair of extra header arguments.
     */
    private static final String[] HOST = {"X-FORWARDED-HOST", "tenant1-space.example"};

    private static HttpResponse<String> cloud(final String operation, final String params) throws Exception {
        return send("POST", "/er-crawler/api/2/crawl/" + operation, params, "Cookie", "JSESSIONID=" + session, HOST[0], HOST[1]);
    }

    private static void assertFails(final HttpResponse<String> response, final int status, final String message) {
        assertTrue(response.statusCode() == status && response.body().contains(message), response.statusCode() + " " + response.body());
    }

    private static HttpResponse<String> register(final String endPoint) throws Exception {
        return cloud("registerOrUpdateCrawlConfiguration", "{\"activity\":\"a1\",\"crawlConfiguration\":{\"crawlEndPointConfiguration\":" + endPoint + "}}");
    }

    @Test
    void callsWithoutCasSessionOrTenantHostAreRefused() throws Exception {
        // Without the cookie the request is refused with 400, even on the v1 generic path. With
        // the cookie but no forwarded host, the tenant is missing, which is also 400.
        assertFails(send("POST", "/er-crawler/api/2/crawl/ping", "{}", HOST), 400, "\"Illegal request: invalid CAS session\"");
        assertFails(send("GET", "/er-crawler/crawl-api/ping", null, HOST), 400, "\"Illegal request: invalid CAS session\"");
        assertFails(send("POST", "/er-crawler/api/2/crawl/ping", "{}", "Cookie", "JSESSIONID=" + session), 400, "\"Tenant is mandatory.\"");
    }

    @Test
    void cloudKafkaEndPointGetsItsServersThroughThePlatformAndCrawlsTheTenant() throws Exception {
        assertNull(ok(register("{\"type\":\"CloudKafkaCrawlEndPointConfiguration\",\"topic\":\"t\"}")));
        // The recorded platform requests show each registration step: a ticket obtained on behalf
        // of the service, the TGT deleted afterwards, and the Kafka server list fetched with the
        // resulting SGI session.
        assertTrue(platform.requests.contains("POST /3dpassport/v1/tickets onBehalfService=er-crawler-svc&serviceKey=" + platform.serviceKey));
        assertTrue(platform.requests.stream().anyMatch(r -> r.startsWith("DELETE /3dpassport/v1/tickets/TGT-")), platform.requests.toString());
        assertTrue(platform.requests.stream().anyMatch(r -> r.startsWith("GET /sgi/sgi-manager/api/4/kafka/list SGISESSION=")), platform.requests.toString());
        final JsonNode started = ok(cloud("startCrawl", "{\"activity\":\"a1\",\"crawlStrategy\":{\"type\":\"ERInitialCrawlStrategy\",\"reset\":true}}"));
        final String params = "{\"crawlJobId\":\"" + started.get("crawlJobId").asText() + "\"}";
        // Polls at most 200 times, 50 ms apart (about ten seconds), before reading the final
        // status.
        for (int i = 0; i < 200 && !ok(cloud("isCrawlJobDone", params)).asBoolean(); i++) {
            Thread.sleep(50);
        }
        final JsonNode status = ok(cloud("getCrawlJobStatus", params));
        assertTrue(status.get("completed").asBoolean(), status.toString());
        assertEquals("TENANT1", status.at("/tenantStatuses/0/tenant").asText());
        assertEquals(12, status.at("/tenantStatuses/0/nbLoadedRecords").asLong());
        // The same job id sent with the tenant2 host is not found, and the API reports that as
        // 500.
        assertFails(send("POST", "/er-crawler/api/2/crawl/getCrawlJobStatus", params, "Cookie", "JSESSIONID=" + session, HOST[0], "tenant2-space.example"),
                500, "Unknown crawl job");
    }

    @Test
    void registrationFailsWithTheSgiManagerDownAndForNonCloudEndPoints() throws Exception {
        // The finally block resets the shared flag, so other tests see a working SGI manager
        // whatever this assertion's result.
        platform.sgiDown = true;
        try {
            assertFails(register("{\"type\":\"CloudKafkaCrawlEndPointConfiguration\",\"topic\":\"t\"}"), 500, "status 503");
        } finally {
            platform.sgiDown = false;
        }
        // A void end point is refused in cloud mode with the illegal configuration message.
        assertFails(register("{\"type\":\"VoidCrawlEndPointConfiguration\"}"), 500, "Illegal crawl end point configuration");
    }
}
