/*
 * Boots the webapp in an embedded Jetty bound to a free loopback port so tests can drive its v2
 * crawl API over HTTP. A subclass prepares a folder with newDir, then calls startStandalone, which
 * copies the example data and passes its location as init parameters, or start3DSpace, which
 * passes the data location through system properties. Both end in start, which fills the shared
 * static server and webApp fields. send, crawl, ok, awaitDone and crawlServices all need that
 * started server, and stop clears it once after all tests of a class, so each test class starts
 * the server once.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.er.crawler.service.impl.v2.CrawlServices;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.junit.jupiter.api.AfterAll;

/** Starts the webapp in an embedded Jetty as the container does (annotation scanning), in each start mode. */
public abstract class WebAppTestBase {

    protected static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Resolved to an absolute path once, when the class loads, before any start method changes
     * user.dir.
     */
    protected static final Path EXAMPLE = Paths.get("stubs/example").toAbsolutePath();
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    /**
     * Null before start and again after stop; send reads the bound port from its URI.
     */
    protected static Server server;
    protected static WebAppContext webApp;

    /** A new empty folder under target/test-runs. */
    protected static Path newDir(final String name) throws IOException {
        final Path dir = Paths.get("target", "test-runs", name).toAbsolutePath();
        // Clears whatever an earlier run left; a folder that does not exist is not an error.
        FileUtils.deleteDirectory(dir.toFile());
        return Files.createDirectories(dir);
    }

    /** A copy of the example ENOVIA data under dir, with these variables added to the GLOBAL tenant. */
    protected static Path copyDatabase(final Path dir, final Map<String, String> globalVariables) throws IOException {
        final Path db = dir.resolve("enovia");
        FileUtils.copyDirectory(EXAMPLE.resolve("enovia").toFile(), db.toFile());
        // Starting with a line break keeps the first added pair off the file's last line when that
        // line has no break, and an empty map adds only that break. For Map.of("k", "v") the
        // appended text is a line break, "k=v", and another line break.
        final StringBuilder sb = new StringBuilder(System.lineSeparator());
        globalVariables.forEach((k, v) -> sb.append(k).append('=').append(v).append(System.lineSeparator()));
        // APPEND without CREATE needs GLOBAL/variables.properties to exist in the copied example,
        // or the write throws.
        Files.writeString(db.resolve("GLOBAL/variables.properties"), sb, java.nio.file.StandardOpenOption.APPEND);
        return db;
    }

    /** Standalone mode over a copy of the example data; the data dir is dir/data when withDataDir, else user.dir is dir. */
    protected static void startStandalone(final Path dir, final boolean withDataDir) throws Exception {
        final Path config = dir.resolve("crawl-connections.properties");
        Files.writeString(config, "enoviaServerUrl=" + copyDatabase(dir, Map.of()).toUri() + "\ncontextUsername=creator\n");
        // Copied into a HashMap because Map.of is immutable and the data dir entry may still be
        // added.
        final Map<String, String> params = new HashMap<>(Map.of("com.ds.apollo.er.crawler.service.crawlConfigPath", config.toString()));
        if (withDataDir) {
            params.put("com.ds.apollo.er.crawler.service.dataDirPath", Files.createDirectories(dir.resolve("data")).toString());
        }
        System.setProperty("user.dir", dir.toString());
        start(params);
    }

    /** 3DSpace mode: catalina.base, user.dir and java.io.tmpdir under dir, the database given by a system property. */
    protected static void start3DSpace(final Path dir, final Path database) throws Exception {
        // Set before start so the properties are in place when Jetty starts the webapp; 3DSpace
        // mode passes no init parameters.
        System.setProperty("catalina.base", dir.resolve("tomcat").toString());
        System.setProperty("user.dir", dir.toString());
        System.setProperty("java.io.tmpdir", Files.createDirectories(dir.resolve("tmp")).toString());
        System.setProperty("er.crawler.enovia.dataDir", database.toString());
        start(Map.of());
    }

    protected static void start(final Map<String, String> initParams) throws Exception {
        server = new Server();
        final ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; the real port shows in server.getURI after
        // start.
        connector.setPort(0);
        server.addConnector(connector);
        webApp = new WebAppContext();
        webApp.setContextPath("/");
        webApp.setResourceBase(Files.createDirectories(Paths.get("target", "test-webapp")).toString());
        // Loading from the test class path first lets crawlServices cast the context attribute to
        // CrawlServices; with a separate webapp loader the cast would fail with
        // ClassCastException.
        webApp.setParentLoaderPriority(true);
        webApp.setConfigurations(new Configuration[] {new AnnotationConfiguration(), new WebInfConfiguration()});
        // The resource base holds no compiled classes, so target/classes is added as a container
        // resource for the annotation scan to reach the main code.
        webApp.getMetaData().addContainerResource(Resource.newResource(Paths.get("target", "classes").toAbsolutePath().toFile()));
        // Set before server.start so the webapp sees these parameters when it starts.
        initParams.forEach(webApp::setInitParameter);
        server.setHandler(webApp);
        server.start();
    }

    /**
     * Runs once after all tests of each subclass, and must be static under the default JUnit
     * lifecycle.
     */
    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
        // Only these two properties are cleared; user.dir and java.io.tmpdir keep the values a
        // start method gave them.
        System.clearProperty("catalina.base");
        System.clearProperty("er.crawler.enovia.dataDir");
    }

    protected static CrawlServices crawlServices() {
        // Null when the webapp stored nothing under this attribute.
        return (CrawlServices) webApp.getServletContext().getAttribute(ERCrawlerServiceConstants.ServletContextAttribute.CRAWL_SERVICES.getId());
    }

    protected static HttpResponse<String> send(final String method, final String path, final String body, final String... headers) throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.getURI().toString().replaceAll("/$", "") + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // HttpRequest.Builder.headers throws IllegalArgumentException on an empty or odd-length
        // array, so headers are passed as name, value pairs and only when there are some.
        if (headers.length > 0) {
            request.headers(headers);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** POSTs a v2 crawl API operation; answers the JSON of a 200, null for a 204, fails otherwise. */
    protected static JsonNode crawl(final String operation, final String params) throws Exception {
        return ok(send("POST", "/er-crawler/api/2/crawl/" + operation, params));
    }

    protected static JsonNode ok(final HttpResponse<String> response) throws IOException {
        // A 204 answers null, and any other status but 200, such as 500, throws an AssertionError
        // carrying the status and body.
        if (response.statusCode() == 204) {
            return null;
        }
        if (response.statusCode() != 200) {
            throw new AssertionError(response.statusCode() + " " + response.body());
        }
        return JSON.readTree(response.body());
    }

    /** Waits until the v2 API says the crawl job is done, then answers its status. */
    protected static JsonNode awaitDone(final String jobId) throws Exception {
        // The job id goes into the JSON unescaped, so it must hold no quote or backslash.
        final String params = "{\"crawlJobId\":\"" + jobId + "\"}";
        // Polls at most 200 times, 50 ms apart, so about 10 seconds plus request time. After that
        // the status is returned whether or not the job is done.
        for (int i = 0; i < 200 && !crawl("isCrawlJobDone", params).asBoolean(); i++) {
            Thread.sleep(50);
        }
        return crawl("getCrawlJobStatus", params);
    }
}
