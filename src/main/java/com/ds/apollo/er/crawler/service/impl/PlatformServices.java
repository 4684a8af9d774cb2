/*
 * Resolves a tenant's passport or SGI service URL through the registry client, then either logs
 * into CAS and wraps the cookies, or asks an SGI manager client for the Kafka server list. When
 * pod messaging infos are given, the constructor starts a daemon thread that opens an ActiveMQ
 * connection and attaches the service sec. key receiver to the messaging service topic. Each CAS
 * login asks that receiver for a key and falls back to the ENOVIA cloud user's name and password
 * when it has none. The connection is shared by the connect thread and close(), and connectionLock
 * plus the closed flag make sure a connection opened after close() is closed at once.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.dassault_systemes.registry.client.RegistryClient;
import com.ds.apollo.er.crawler.util.CASHelper;
import com.ds.apollo.er.crawler.util.Strings;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.http.cookie.Cookie;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Platform services of a cloud crawler: CAS logins against the tenant's passport (on behalf of the pod's messaging
 * service when its service sec. key was received over the pod messaging, else as the ENOVIA cloud user) and Kafka
 * servers of the tenant's SGI manager.
 */
public class PlatformServices implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformServices.class);

    /** How long a CAS login waits for the service sec. key. */
    private static final long SERVICE_SEC_KEY_TIMEOUT_IN_SECONDS = 5;

    /** Retroactive subscription: a key published (retained) before the subscription is received as well. */
    private static final String TOPIC_OPTIONS = "?consumer.retroactive=true";

    @Nonnull
    private final String crawlerId;

    @Nonnull
    private final RegistryClient registryClient;

    /**
     * Null when there is no pod messaging; the receiver below is then null too and no connection
     * is ever opened.
     */
    @Nullable
    private final PodMessagingInfo podMessagingInfo;

    @Nullable
    private final ServiceSecKeyReceiver serviceSecKeyReceiver;

    @Nonnull
    private final Object connectionLock = new Object();

    @Nullable
    private Connection connection; // guarded by connectionLock

    /**
     * The connect thread reads this without the lock in its error path to tell a failure caused by
     * close() from a real one; volatile makes that read see the latest write.
     */
    private volatile boolean closed = false; // written under connectionLock

    public PlatformServices(final String crawlerId,
                            final RegistryClient registryClient,
                            final PodMessagingInfo podMessagingInfo) {
        this.crawlerId = Strings.requireNotNullOrEmpty(crawlerId, "crawlerId");
        this.registryClient = Objects.requireNonNull(registryClient, "registryClient");
        this.podMessagingInfo = podMessagingInfo;

        if (podMessagingInfo != null) {
            // Created before the thread starts, so the listener the thread attaches is never null.
            this.serviceSecKeyReceiver = new ServiceSecKeyReceiver(LOGGER);
            // Connect in the background: an unreachable messaging URL must neither fail nor block the start-up
            final Thread connectThread = new Thread(this::connectToPodMessaging, "er-crawler-pod-messaging-" + crawlerId);
            connectThread.setDaemon(true);
            connectThread.start();
        } else {
            this.serviceSecKeyReceiver = null;
            LOGGER.info("No pod messaging infos, CAS logins will use the ENOVIA cloud user [crawlerId='{}']", crawlerId);
        }
    }

    /**
     * Package-private. When pod messaging is configured, each call may block up to five seconds
     * waiting for the key. Any IOException, including a missing password, surfaces as a
     * RuntimeException naming tenant, CAS URL and service URL.
     */
    CASCookies getCASCookies(final String tenant, final String serviceUrl) {
        Strings.requireNotNullOrEmpty(tenant, "tenant");
        Strings.requireNotNullOrEmpty(serviceUrl, "serviceUrl");

        final URL passportUrl = ServiceURLProvider.get(tenant, ERCrawlerServiceConstants.PASSPORT_SERVICE_NAME, null, this.registryClient);
        final String casUrl = passportUrl.toExternalForm();
        // Fetched on every call, so a key that arrives after an earlier fallback is used by later
        // logins.
        final OnBehalfCredentials onBehalfCredentials = getOnBehalfCredentials();
        try {
            final List<Cookie> cookies;
            if (onBehalfCredentials != null) {
                LOGGER.debug("CAS login on behalf of service [tenant='{}', casUrl='{}', serviceUrl='{}', serviceName='{}']",
                        tenant, casUrl, serviceUrl, onBehalfCredentials.getServiceName());
                cookies = CASHelper.loginOnBehalf(casUrl, serviceUrl, onBehalfCredentials.getServiceName(), onBehalfCredentials.getServiceSecKey());
            } else {
                final EnoviaCloudInfo enoviaCloudInfo = EnoviaCloudInfo.getInstance();
                // Thrown here so the catch below reports it with the same tenant and URL context
                // as a failed login.
                if (enoviaCloudInfo.getPassword() == null) {
                    // the password file could not be read
                    throw new IOException("no service sec. key received and no password for user '" + enoviaCloudInfo.getUsername() + "'");
                }
                LOGGER.debug("CAS login as user [tenant='{}', casUrl='{}', serviceUrl='{}', username='{}']",
                        tenant, casUrl, serviceUrl, enoviaCloudInfo.getUsername());
                cookies = CASHelper.login(casUrl, serviceUrl, enoviaCloudInfo.getUsername(), enoviaCloudInfo.getPassword());
            }
            return new CASCookies(tenant, passportUrl, cookies);
        } catch (final IOException e) {
            throw new RuntimeException("An error happened during CAS login: '" + e.getMessage() + "' [tenant='" + tenant
                    + "', casUrl='" + casUrl + "', serviceUrl='" + serviceUrl + "']", e);
        }
    }

    public List<String> getKafkaServersUrls(final String tenant) {
        Strings.requireNotNullOrEmpty(tenant, "tenant");

        final URL sgiUrl = ServiceURLProvider.get(tenant, ERCrawlerServiceConstants.SGI_SERVICE_NAME, null, this.registryClient);
        // The client receives this instance, and try-with-resources closes it whether
        // getKafkaServers returns or throws.
        try (CloseableSGIManagerClient sgiManagerClient = new CloseableSGIManagerClient(tenant, this, sgiUrl)) {
            final List<String> kafkaServers = sgiManagerClient.getKafkaServers();
            LOGGER.info("Retrieved Kafka servers [tenant='{}', sgiManagerUrl='{}', kafkaServers='{}']",
                    tenant, sgiManagerClient.getSGIManagerURL(), kafkaServers);
            return kafkaServers;
        }
    }

    /**
     * Idempotent: only the first call takes the connection out under the lock; later calls return
     * at once. The JMS close runs outside the lock so a slow close cannot hold up the connect
     * thread.
     */
    @Override
    public void close() {
        final Connection connectionToClose;
        synchronized (this.connectionLock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            connectionToClose = this.connection;
            this.connection = null;
        }
        if (connectionToClose != null) {
            closeConnection(connectionToClose);
            // podMessagingInfo is non-null here, since a connection is only ever stored when pod
            // messaging infos exist.
            LOGGER.info("Closed pod messaging connection [crawlerId='{}', messagingUrl='{}']",
                    this.crawlerId, this.podMessagingInfo.getMessagingUrl());
        }
    }

    // --- BEGIN Private methods ----------------------------------------------------------------
    @Nullable
    private OnBehalfCredentials getOnBehalfCredentials() {
        if (this.serviceSecKeyReceiver == null) {
            return null;
        }
        final String serviceSecKey = this.serviceSecKeyReceiver.getServiceSecKey(SERVICE_SEC_KEY_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
        // An empty key counts as missing, so the login falls back instead of sending an empty
        // secret.
        if (serviceSecKey == null || serviceSecKey.isEmpty()) {
            LOGGER.warn("No service sec. key received, CAS login will use the ENOVIA cloud user [messagingService='{}']",
                    this.podMessagingInfo.getMessagingService());
            return null;
        }
        return new OnBehalfCredentials(this.podMessagingInfo.getMessagingService(), serviceSecKey);
    }

    /**
     * Runs on the background thread. The steps are ordered: store the connection under the lock,
     * set the exception listener, create session and consumer, attach the receiver, then start
     * delivery. Any JMS or runtime failure is logged and, unless close() caused it, ends in
     * close().
     */
    private void connectToPodMessaging() {
        final String messagingUrl = this.podMessagingInfo.getMessagingUrl();
        final String messagingService = this.podMessagingInfo.getMessagingService();
        try {
            // Created outside the lock, since connecting to an unreachable URL may block and would
            // otherwise hold up close().
            final Connection newConnection = new ActiveMQConnectionFactory(messagingUrl).createConnection();
            synchronized (this.connectionLock) {
                // close() already ran and found no connection, so this thread owns the new one and
                // must close it itself.
                if (this.closed) {
                    closeConnection(newConnection);
                    return;
                }
                this.connection = newConnection;
            }
            newConnection.setExceptionListener(jmsException -> LOGGER.error(
                    "Pod messaging connection error [messagingUrl='{}']: '{}'", messagingUrl, jmsException.getMessage(), jmsException));
            final Session session = newConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The retroactive option is appended to the service name, so a service "svc"
            // subscribes to "svc?consumer.retroactive=true" and still gets a key retained before
            // the subscription.
            final MessageConsumer consumer = session.createConsumer(session.createTopic(messagingService + TOPIC_OPTIONS));
            consumer.setMessageListener(this.serviceSecKeyReceiver);
            // Started last so no message is delivered before the receiver is attached.
            newConnection.start();
            LOGGER.info("Listening to pod messaging [crawlerId='{}', podId='{}', messagingUrl='{}', topic='{}']",
                    this.crawlerId, this.podMessagingInfo.getPodId(), messagingUrl, messagingService);
        } catch (final JMSException | RuntimeException e) {
            // close() from another thread closes the connection under this thread, making pending
            // JMS calls throw; such errors are only logged at debug.
            if (this.closed) {
                LOGGER.debug("Pod messaging connection ended by close [messagingUrl='{}']", messagingUrl, e);
            } else {
                LOGGER.error("Can't connect to pod messaging, CAS logins will use the ENOVIA cloud user [messagingUrl='{}', topic='{}']: '{}'",
                        messagingUrl, messagingService, e.getMessage(), e);
                // Marks the instance closed and closes the connection if it was already stored; if
                // createConnection itself failed there is nothing to close.
                close(); // ends the connection if it was made
            }
        }
    }

    /**
     * Logs and swallows the JMSException, so neither close() nor the connect thread throws from
     * here.
     */
    private static void closeConnection(final Connection connection) {
        try {
            connection.close();
        } catch (final JMSException e) {
            LOGGER.error("An error happened while closing pod messaging connection: '{}'", e.getMessage(), e); // swallow
        }
    }
    // --- END Private methods ------------------------------------------------------------------
}
