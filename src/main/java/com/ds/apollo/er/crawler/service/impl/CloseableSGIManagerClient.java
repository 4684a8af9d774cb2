/*
 * Wraps SGI manager access for one tenant. The constructor builds the manager URL, obtains CAS
 * cookies for the tenant through PlatformServices, and creates index and Kafka API clients from
 * one SgiHttpClient. Both clients attach those cookies to every request. Callers ping the manager
 * or list Kafka servers and must then close the client; close acts only once, logs out of CAS with
 * the same cookies and closes the HTTP client. After close, the two query methods throw
 * IllegalStateException.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.crawler.utils.Strings;
import com.ds.apollo.er.crawler.util.CASHelper;
import com.exalead.sgi.api.IndexApiClient;
import com.exalead.sgi.api.KafkaApiClient;
import com.exalead.sgi.api.RequestInterceptor;
import com.exalead.sgi.api.SgiHttpClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.apache.http.impl.client.BasicCookieStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CloseableSGIManagerClient implements AutoCloseable {

    private interface ClientPath {
        String INDEX = "/index";
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(CloseableSGIManagerClient.class);

    @Nonnull
    private final CASCookies casCookies;

    @Nonnull
    private final URL sgiManagerUrl;

    @Nonnull
    private final SgiHttpClient sgiHttpClient;

    @Nonnull
    private final IndexApiClient indexApiClient;

    @Nonnull
    private final KafkaApiClient kafkaApiClient;

    @Nonnull
    private final Object closeLock = new Object();

    /**
     * Written under closeLock but read without it in assertNotClosed; volatile makes the value set
     * by close visible to other threads.
     */
    private volatile boolean closed = false;

    CloseableSGIManagerClient(final String tenant,
                              final PlatformServices platformServices,
                              final URL sgiUrl) {
        Strings.requireNotNullOrEmpty(tenant, "tenant");
        Objects.requireNonNull(platformServices, "platformServices");
        Objects.requireNonNull(sgiUrl, "sgiUrl");

        try {
            // Appends the v4 path to the external form of sgiUrl, so a base ending in "/sgi"
            // yields a manager URL ending in "/sgi/sgi-manager/api/4".
            this.sgiManagerUrl = new URL(sgiUrl.toExternalForm() + ERCrawlerServiceConstants.SGI_MANAGER_API_V4_PATH);
        } catch (final MalformedURLException e) {
            throw new RuntimeException("Invalid SGI Manager URL: '" + e.getMessage() + "'", e);
        }

        // The cookies are requested against the index healthcheck URL, the same endpoint that
        // pingSGIManager calls.
        this.casCookies = platformServices.getCASCookies(tenant, this.sgiManagerUrl + ClientPath.INDEX + "/healthcheck");

        // One store shared by both API clients, so index and Kafka requests send the same CAS
        // session.
        final BasicCookieStore basicCookieStore = new BasicCookieStore();
        this.casCookies.getCookies().forEach(basicCookieStore::addCookie);

        this.sgiHttpClient = SgiHttpClient.of(sgiUrl);

        this.indexApiClient = this.sgiHttpClient
                .newIndexApiClientBuilder()
                .withRequestInterceptors(Collections.singletonList((RequestInterceptor) (httpRequestWrapper, httpClientContext) -> {
                            // Sets the shared store on each request's context, so the CAS cookies
                            // go with every index request.
                            httpClientContext.setCookieStore(basicCookieStore);
                            return httpRequestWrapper;
                        }
                ))
                .build();

        this.kafkaApiClient = this.sgiHttpClient
                .newKafkaApiClientBuilder()
                .withRequestInterceptors(Collections.singletonList((RequestInterceptor) (httpRequestWrapper, httpClientContext) -> {
                            // Same cookie injection as the index client, so Kafka requests carry
                            // the same session.
                            httpClientContext.setCookieStore(basicCookieStore);
                            return httpRequestWrapper;
                        }
                ))
                .build();
    }

    public List<String> getKafkaServers() {
        assertNotClosed();
        // Copies into a fresh ArrayList, so the caller gets a mutable list of its own; any
        // failure, checked or unchecked, becomes a RuntimeException.
        final List<String> kafkaServers = new ArrayList<>();
        try {
            kafkaServers.addAll(this.kafkaApiClient.getKafkaUrlList());
        } catch (final Exception e) {
            throw new RuntimeException("An error happened while retrieving list of Kafka servers: " + e.getMessage(), e);
        }
        return kafkaServers;
    }

    public void pingSGIManager() throws InterruptedException, ExecutionException {
        assertNotClosed();
        try {
            // Any healthcheck failure is rethrown as a RuntimeException that keeps the original
            // message and cause.
            this.indexApiClient.healthcheck();
        } catch (final Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Does not check the closed flag, so it still returns the URL after close.
     */
    public URL getSGIManagerURL() {
        return this.sgiManagerUrl;
    }

    @Override
    public void close() {
        // The flag flips under the lock, so repeated or concurrent calls run the logout and close
        // steps at most once.
        synchronized (this.closeLock) {
            if (this.closed) {
                return;
            } else {
                this.closed = true;
            }
        }

        final String casUrl = this.casCookies.getPassportUrlForTenant().toExternalForm();
        try {
            // Logout failures are only logged, so the HTTP client below is still closed.
            CASHelper.logout(this.casCookies.getCookies(), casUrl);
        } catch (final Exception e) {
            LOGGER.error("An error happened during CAS logout [casUrl='{}']", casUrl, e);
        }

        if (this.sgiHttpClient != null) {
            try {
                this.sgiHttpClient.close();
            } catch (final Exception e) {
                LOGGER.error("An error happened while closing SGI Http client", e); // swallow
            }
        }
    }

    private void assertNotClosed() {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
    }
}
