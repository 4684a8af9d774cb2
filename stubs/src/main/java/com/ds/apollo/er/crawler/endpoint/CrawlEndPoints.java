// Stand-in for the crawler engine: the crawl end points (void, and a Kafka producer stand-in that reaches no broker).
package com.ds.apollo.er.crawler.endpoint;

import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;
import com.ds.apollo.er.crawler.util.Strings;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CrawlEndPoints {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrawlEndPoints.class);

    // Kafka's bootstrap server form: [protocol://]host:port
    private static final Pattern SERVER_URL_PATTERN = Pattern.compile("([a-zA-Z_]+://)?[^:/\\s]+:[0-9]{1,5}");

    private CrawlEndPoints() {
    }

    public static ICrawlEndPoint newVoidCrawlEndPoint() {
        return new ICrawlEndPoint() {

            @Override
            public void send(final TenantDatabaseContext.Record record) {
                Objects.requireNonNull(record, "record");
            }

            @Override
            public void close() {
            }
        };
    }

    public static ICrawlEndPoint newKafkaCrawlEndPoint(final String producerId, final List<String> serverUrls, final Map<String, String> extraProps,
            final String topic) {
        return new KafkaCrawlEndPoint(producerId, serverUrls, extraProps, topic);
    }

    // Checks its configuration as a Kafka producer would, then only counts the records it is sent.
    public static final class KafkaCrawlEndPoint implements ICrawlEndPoint {

        private final String producerId;

        private final List<String> serverUrls;

        private final Map<String, String> extraProps;

        private final String topic;

        private final AtomicLong nbSentRecords = new AtomicLong();

        private volatile boolean closed;

        KafkaCrawlEndPoint(final String producerId, final List<String> serverUrls, final Map<String, String> extraProps, final String topic) {
            this.producerId = Strings.requireNotNullOrEmpty(producerId, "producerId");
            this.topic = Strings.requireNotNullOrEmpty(topic, "topic");
            if (serverUrls == null || serverUrls.isEmpty()) {
                throw new IllegalArgumentException("'serverUrls' must not be null nor empty");
            }
            for (final String serverUrl : serverUrls) {
                if (serverUrl == null || !SERVER_URL_PATTERN.matcher(serverUrl.trim()).matches()) {
                    throw new IllegalArgumentException("Invalid Kafka server url [serverUrl='" + serverUrl + "']: expected 'host:port'");
                }
            }
            this.serverUrls = List.copyOf(serverUrls);
            this.extraProps = extraProps == null ? Map.of() : Map.copyOf(extraProps);
            LOGGER.info("Created Kafka crawl end point stand-in [producerId='{}', serverUrls='{}', topic='{}']", producerId, serverUrls, topic);
        }

        @Override
        public void send(final TenantDatabaseContext.Record record) {
            Objects.requireNonNull(record, "record");
            this.nbSentRecords.incrementAndGet();
        }

        @Override
        public void close() {
            if (!this.closed) {
                this.closed = true;
                LOGGER.info("Closed Kafka crawl end point stand-in [producerId='{}', nbSentRecords='{}']", this.producerId, this.nbSentRecords.get());
            }
        }

        public String getProducerId() {
            return this.producerId;
        }

        public List<String> getServerUrls() {
            return this.serverUrls;
        }

        public Map<String, String> getExtraProps() {
            return this.extraProps;
        }

        public String getTopic() {
            return this.topic;
        }

        public long getNbSentRecords() {
            return this.nbSentRecords.get();
        }

        public boolean isClosed() {
            return this.closed;
        }
    }
}
