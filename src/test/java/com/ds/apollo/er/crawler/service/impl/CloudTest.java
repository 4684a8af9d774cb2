package com.ds.apollo.er.crawler.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ds.apollo.er.crawler.util.CASHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.servlet.DispatcherType;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerFactory;
import org.apache.activemq.broker.BrokerService;
import org.eclipse.jetty.servlet.FilterHolder;
import org.jasig.cas.client.validation.Cas30ProxyReceivingTicketValidationFilter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Cloud mode against stand-in registry, passport, SGI manager (one HTTP server) and pod messaging broker.
class CloudTest extends WebAppTestBase {

    private static final Map<String, String> USERS = new ConcurrentHashMap<>();
    private static final List<String> PASSPORT = new CopyOnWriteArrayList<>();
    private static final List<String> SGI = new CopyOnWriteArrayList<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static volatile boolean sgiDown;
    private static HttpServer platform;
    private static BrokerService broker;
    private static String base;
    private static String session;

    @BeforeAll
    static void startCloud() throws Exception {
        platform = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        platform.createContext("/", CloudTest::answer);
        platform.start();
        base = "http://127.0.0.1:" + platform.getAddress().getPort();
        broker = BrokerFactory.createBroker("broker:()/cloud?persistent=false&useJmx=false", true);
        final Connection publisher = new ActiveMQConnectionFactory("vm://cloud?create=false&marshal=true").createConnection();
        final Session jms = publisher.createSession(false, Session.AUTO_ACKNOWLEDGE);
        final TextMessage key = jms.createTextMessage("KEY-42");
        key.setBooleanProperty("ActiveMQ.Retain", true);
        jms.createProducer(jms.createTopic("er-crawler-svc")).send(key);
        publisher.close();

        final Path dir = newDir("cloud");
        final Path db = copyDatabase(dir, Map.of("MX_TRACE_FILE_PATH", dir.resolve("mxtrace").toString(), "PASSPORT_URL", base + "/3dpassport",
                "REGISTRY_URL", base + "/registry", "PodDefinitionName", "pod1", "POD_MESSAGING_URL", "vm://cloud?create=false",
                "POD_MESSAGING_SERVICE", "er-crawler-svc"));
        for (final String file : new String[] {"records.csv", "datamodel.properties"}) {
            Files.copy(db.resolve("GLOBAL").resolve(file), Files.createDirectories(db.resolve("TENANT1")).resolve(file));
        }
        start3DSpace(dir, db);
        final FilterHolder cas = new FilterHolder(Cas30ProxyReceivingTicketValidationFilter.class);
        cas.setInitParameter("casServerUrlPrefix", base + "/3dpassport");
        cas.setInitParameter("serverName", server.getURI().toString());
        cas.setInitParameter("redirectAfterValidation", "false");
        webApp.addFilter(cas, "/*", EnumSet.of(DispatcherType.REQUEST));
        session = CASHelper.login(base + "/3dpassport", server.getURI().resolve("/er-crawler/healthcheck").toString(), "svc_SGI_CloudUser", "pw")
                .stream().filter(c -> "JSESSIONID".equals(c.getName())).findFirst().orElseThrow().getValue();
    }

    @AfterAll
    static void stopCloud() throws Exception {
        stop();
        platform.stop(0);
        broker.stop();
    }

    private static void answer(final HttpExchange x) throws java.io.IOException {
        final String path = x.getRequestURI().getPath();
        final String query = String.valueOf(x.getRequestURI().getRawQuery());
        final String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final String st = query.replaceAll("(^|.*&)ticket=([^&]*).*", "$2");
        int status = 200;
        String answer = "";
        if (path.startsWith("/registry/api/v1/platforms/TENANT1/services/")) {
            answer = "{\"platforms\":[{\"services\":[{\"url\":\"" + base + (path.endsWith("/3DPASSPORT") ? "/3dpassport" : "/sgi") + "\"}]}]}";
        } else if (path.startsWith("/3dpassport/")) {
            PASSPORT.add(x.getRequestMethod() + " " + path + " " + body);
            final String ticket = path.replaceAll(".*/", "");
            if (path.equals("/3dpassport/v1/tickets")) {
                final String tgt = "TGT-" + IDS.incrementAndGet();
                USERS.put(tgt, body.replaceAll(".*(?:username|onBehalfService)=([^&]*).*", "$1"));
                x.getResponseHeaders().add("Location", base + path + "/" + tgt);
                status = 201;
            } else if ("POST".equals(x.getRequestMethod()) && USERS.containsKey(ticket)) {
                answer = "ST-" + IDS.incrementAndGet();
                USERS.put(answer, USERS.get(ticket));
            } else if (path.endsWith("/serviceValidate")) {
                final String user = USERS.remove(st);
                status = user == null ? 404 : 200;
                answer = "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationSuccess><cas:user>" + user
                        + "</cas:user></cas:authenticationSuccess></cas:serviceResponse>";
            } else if (!"DELETE".equals(x.getRequestMethod()) || USERS.remove(ticket) == null) {
                status = 404;
            }
        } else if (path.startsWith("/sgi/sgi-manager/api/4/")) {
            SGI.add(path + " " + x.getRequestHeaders().getFirst("Cookie"));
            if (sgiDown) {
                status = 503;
            } else if (path.endsWith("/index/healthcheck")) {
                status = USERS.remove(st) == null ? 401 : 200;
                x.getResponseHeaders().add("Set-Cookie", "SGISESSION=s1; Path=/");
            } else {
                answer = "[\"127.0.0.1:9092\"]";
            }
        } else {
            status = 404;
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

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
        assertFails(send("POST", "/er-crawler/api/2/crawl/ping", "{}", HOST), 400, "\"Illegal request: invalid CAS session\"");
        assertFails(send("GET", "/er-crawler/crawl-api/ping", null, HOST), 400, "\"Illegal request: invalid CAS session\"");
        assertFails(send("POST", "/er-crawler/api/2/crawl/ping", "{}", "Cookie", "JSESSIONID=" + session), 400, "\"Tenant is mandatory.\"");
    }

    @Test
    void cloudKafkaEndPointGetsItsServersThroughThePlatformAndCrawlsTheTenant() throws Exception {
        assertNull(ok(register("{\"type\":\"CloudKafkaCrawlEndPointConfiguration\",\"topic\":\"t\"}")));
        assertTrue(PASSPORT.contains("POST /3dpassport/v1/tickets onBehalfService=er-crawler-svc&serviceKey=KEY-42"), PASSPORT.toString());
        assertTrue(PASSPORT.stream().anyMatch(r -> r.startsWith("DELETE /3dpassport/v1/tickets/TGT-")), PASSPORT.toString());
        assertTrue(SGI.contains("/sgi/sgi-manager/api/4/kafka/list SGISESSION=s1"), SGI.toString());
        final JsonNode started = ok(cloud("startCrawl", "{\"activity\":\"a1\",\"crawlStrategy\":{\"type\":\"ERInitialCrawlStrategy\",\"reset\":true}}"));
        final String params = "{\"crawlJobId\":\"" + started.get("crawlJobId").asText() + "\"}";
        for (int i = 0; i < 200 && !ok(cloud("isCrawlJobDone", params)).asBoolean(); i++) {
            Thread.sleep(50);
        }
        final JsonNode status = ok(cloud("getCrawlJobStatus", params));
        assertTrue(status.get("completed").asBoolean(), status.toString());
        assertEquals("TENANT1", status.at("/tenantStatuses/0/tenant").asText());
        assertEquals(12, status.at("/tenantStatuses/0/nbLoadedRecords").asLong());
    }

    @Test
    void registrationFailsWithTheSgiManagerDownAndForNonCloudEndPoints() throws Exception {
        sgiDown = true;
        try {
            assertFails(register("{\"type\":\"CloudKafkaCrawlEndPointConfiguration\",\"topic\":\"t\"}"), 500, "status 503");
        } finally {
            sgiDown = false;
        }
        assertFails(register("{\"type\":\"VoidCrawlEndPointConfiguration\"}"), 500, "Illegal crawl end point configuration");
    }
}
