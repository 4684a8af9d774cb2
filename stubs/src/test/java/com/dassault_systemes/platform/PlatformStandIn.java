// Stand-in for the 3DEXPERIENCE platform of the cloud mode: registry, 3DPassport (CAS), SGI manager and pod messaging broker.
package com.dassault_systemes.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerFactory;
import org.apache.activemq.broker.BrokerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformStandIn implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformStandIn.class);
    private static final Map<String, String> SERVICE_PATHS = Map.of("3DPASSPORT", "/3dpassport", "semanticgraphindex", "/sgi");

    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final String serviceKey = UUID.randomUUID().toString();
    public final String url;
    public volatile boolean sgiDown;
    private final Map<String, String> ticketUsers = new ConcurrentHashMap<>();
    private final Set<String> sgiSessions = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final BrokerService broker;

    public static void main(final String[] args) throws Exception {
        final PlatformStandIn platform = new PlatformStandIn(Integer.getInteger("er.crawler.platform.port", 9444),
                Integer.getInteger("er.crawler.platform.brokerPort", 61616), System.getProperty("er.crawler.platform.messagingService", "er-crawler-svc"));
        LOGGER.info("Platform stand-in started [url='{}', broker='tcp://127.0.0.1:{}']", platform.url,
                platform.broker.getTransportConnectors().get(0).getConnectUri().getPort());
        Thread.currentThread().join();
    }

    /** Serves HTTP on 127.0.0.1:port, runs the broker on 127.0.0.1:brokerPort (vm://platform) with the service key retained on the service's topic. */
    public PlatformStandIn(final int port, final int brokerPort, final String messagingService) throws Exception {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::answer);
        this.server.start();
        this.url = "http://127.0.0.1:" + this.server.getAddress().getPort();
        this.broker = BrokerFactory.createBroker("broker:(tcp://127.0.0.1:" + brokerPort + ")/platform?persistent=false&useJmx=false", true);
        final Connection publisher = new ActiveMQConnectionFactory("vm://platform?create=false&marshal=true").createConnection();
        try {
            final Session session = publisher.createSession(false, Session.AUTO_ACKNOWLEDGE);
            final TextMessage key = session.createTextMessage(this.serviceKey);
            key.setBooleanProperty("ActiveMQ.Retain", true);
            session.createProducer(session.createTopic(messagingService)).send(key);
        } finally {
            publisher.close();
        }
    }

    @Override
    public void close() throws Exception {
        this.server.stop(0);
        this.broker.stop();
    }

    private void answer(final HttpExchange x) throws IOException {
        final String method = x.getRequestMethod();
        final String path = x.getRequestURI().getPath();
        final String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final String cookie = x.getRequestHeaders().getFirst("Cookie");
        final String request = method + " " + path + " " + (path.startsWith("/sgi/") ? cookie : body);
        LOGGER.info("{}", request);
        this.requests.add(request);
        final String ticket = String.valueOf(x.getRequestURI().getRawQuery()).replaceAll("(^|.*&)ticket=([^&]*).*", "$2");
        final String last = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        String answer = "";
        if (path.matches("/registry/api/v1/platforms/[^/]+/services/[^/]+") && SERVICE_PATHS.containsKey(last)) {
            answer = "{\"platforms\":[{\"services\":[{\"url\":\"" + this.url + SERVICE_PATHS.get(last) + "\"}]}]}";
        } else if (path.equals("/3dpassport/v1/tickets") && "POST".equals(method)) {
            // Only the service key, when one is posted, is checked: a ticket-granting ticket is
            // issued for whatever username or onBehalfService value the body holds, with no
            // password check, unlike a CAS server, which authenticates the credentials before
            // answering 201.
            final String user = body.replaceAll(".*(?:username|onBehalfService)=([^&]*).*", "$1");
            if (body.contains("serviceKey=") && !body.endsWith("serviceKey=" + this.serviceKey)) {
                status = 401;
            } else {
                final String tgt = "TGT-" + UUID.randomUUID();
                this.ticketUsers.put(tgt, user);
                x.getResponseHeaders().add("Location", this.url + path + "/" + tgt);
                status = 201;
            }
        } else if (path.startsWith("/3dpassport/v1/tickets/TGT-") && this.ticketUsers.containsKey(last)) {
            if ("POST".equals(method)) {
                answer = "ST-" + UUID.randomUUID();
                this.ticketUsers.put(answer, this.ticketUsers.get(last));
            } else if ("DELETE".equals(method)) {
                this.ticketUsers.remove(last);
            } else {
                status = 405;
            }
        } else if (path.startsWith("/3dpassport/") && path.endsWith("/serviceValidate") && this.ticketUsers.containsKey(ticket)) {
            // The service parameter is ignored, so a service ticket validates once whatever
            // service it was issued for, unlike CAS, which fails validation when the service does
            // not match; an unknown ticket falls through to 404 here, where CAS answers with an
            // authenticationFailure document.
            answer = "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationSuccess><cas:user>"
                    + this.ticketUsers.remove(ticket) + "</cas:user></cas:authenticationSuccess></cas:serviceResponse>";
        } else if (path.startsWith("/sgi/sgi-manager/api/4/") && this.sgiDown) {
            status = 503;
        } else if (path.equals("/sgi/sgi-manager/api/4/index/healthcheck")) {
            if (this.ticketUsers.remove(ticket) == null) {
                status = 401;
            } else {
                final String session = UUID.randomUUID().toString();
                this.sgiSessions.add(session);
                x.getResponseHeaders().add("Set-Cookie", "SGISESSION=" + session + "; Path=/");
            }
        } else if (path.equals("/sgi/sgi-manager/api/4/kafka/list")) {
            status = cookie != null && this.sgiSessions.contains(cookie.replaceAll(".*SGISESSION=([^;]*).*", "$1")) ? 200 : 401;
            answer = status == 200 ? "[\"127.0.0.1:9092\"]" : "";
        } else {
            status = 404;
        }
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }
}
