// Stand-in for the crawler engine: the crawl end points (void, and a Kafka producer stand-in that reaches no broker).
package com.ds.apollo.er.crawler.endpoint;

import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;
import com.ds.apollo.er.crawler.util.Strings;

import java.util.List;
import java.util.Map;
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
        return record -> {
        };
    }

    // Checks its configuration as a Kafka producer would, so that a bad one fails the registration.
    public static ICrawlEndPoint newKafkaCrawlEndPoint(final String producerId, final List<String> serverUrls, final Map<String, String> extraProps,
            final String topic) {
        Strings.requireNotNullOrEmpty(producerId, "producerId");
        Strings.requireNotNullOrEmpty(topic, "topic");
        if (serverUrls == null || serverUrls.isEmpty()
                || !serverUrls.stream().allMatch(url -> url != null && SERVER_URL_PATTERN.matcher(url.trim()).matches())) {
            throw new IllegalArgumentException("Invalid Kafka server urls [serverUrls='" + serverUrls + "']: expected 'host:port'");
        }
        LOGGER.info("Created Kafka crawl end point stand-in [producerId='{}', serverUrls='{}', topic='{}']", producerId, serverUrls, topic);
        return new KafkaCrawlEndPoint(producerId, serverUrls, extraProps, topic, new AtomicLong());
    }

    // Only counts the records it is sent.
    private record KafkaCrawlEndPoint(String producerId, List<String> serverUrls, Map<String, String> extraProps, String topic,
            AtomicLong nbSentRecords) implements ICrawlEndPoint {

        @Override
        public void send(final TenantDatabaseContext.Record record) {
            nbSentRecords.incrementAndGet();
        }

        @Override
        public void close() {
            LOGGER.info("Closed Kafka crawl end point stand-in [producerId='{}', nbSentRecords='{}']", producerId, nbSentRecords);
        }
    }
}
