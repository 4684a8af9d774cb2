/*
 * Builds the ICrawlEndPoint a crawl writes to from a v2 endpoint configuration. make validates its
 * arguments, rejects any configuration other than cloud Kafka when the environment is a cloud one,
 * then hands the configuration to a visitor that creates a Kafka or void endpoint. The Kafka
 * producer id is composed from the crawler id, producer id and tenant. Cloud Kafka server URLs
 * come from PlatformServices for the tenant, so that variant works only when the factory was built
 * with a non-null PlatformServices.
 */
package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.crawler.service.config.v2.CloudKafkaCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.v2.KafkaCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.v2.Property;
import com.ds.apollo.crawler.service.config.v2.VoidCrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.endpoint.CrawlEndPoints;
import com.ds.apollo.er.crawler.endpoint.ICrawlEndPoint;
import com.ds.apollo.er.crawler.service.impl.PlatformServices;
import com.ds.apollo.er.crawler.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class CrawlEndPointFactory {

	/**
	 * A new transformer is created for each make call and holds that call's producer id, tenant
	 * and platform services.
	 */
	private static class CrawlEndPointConfigurationTransformer implements CrawlEndPointConfiguration.Visitor<ICrawlEndPoint> {

		@Nullable
		private final PlatformServices platformServices;

		@Nonnull
		private final String producerId;

		@Nonnull
		private final String tenant;

		public CrawlEndPointConfigurationTransformer(PlatformServices platformServices,
				String producerId, String tenant) {

			this.producerId = Strings.requireNotNullOrEmpty(producerId, "producerId");
			this.tenant = Strings.requireNotNullOrEmpty(tenant, "tenant");

			this.platformServices = platformServices;
		}

		@Override
		public ICrawlEndPoint visitCloudKafkaCrawlEndPointConfiguration(
				CloudKafkaCrawlEndPointConfiguration kafkaCloudEndPointConfig) {

			// Without platform services this branch is skipped and the visit fails with a
			// RuntimeException. The failure therefore shows when an endpoint is made, not when the
			// factory is built.
			if (platformServices != null) {

				List<String> serverUrls = platformServices.getKafkaServersUrls(tenant);
				Map<String, String> extraProps = new HashMap<>();
				// A null property list gives an empty map. Duplicate keys keep the last value,
				// because HashMap.put overwrites the earlier one.
				if (kafkaCloudEndPointConfig.getProperties() != null) {
					for (Property property : kafkaCloudEndPointConfig.getProperties()) {
						extraProps.put(property.getKey(), property.getValue());
					}
				}

				return CrawlEndPoints.newKafkaCrawlEndPoint(
						producerId, serverUrls, extraProps, kafkaCloudEndPointConfig.getTopic());
			}
			throw new RuntimeException("can't retrieve Kafka Servers URLs: requires a '"
					+ PlatformServices.class.getSimpleName() + "' instance");
		}

		@Override
		public ICrawlEndPoint visitKafkaCrawlEndPointConfiguration(KafkaCrawlEndPointConfiguration kafkaEndPointConfig) {

			// Unlike the cloud variant, the server URLs come directly from the configuration, so
			// no PlatformServices is needed here.
			Map<String, String> extraProps = new HashMap<>();
			if (kafkaEndPointConfig.getProperties() != null) {
				for (Property property : kafkaEndPointConfig.getProperties()) {
					extraProps.put(property.getKey(), property.getValue());
				}
			}

			return CrawlEndPoints.newKafkaCrawlEndPoint(
					producerId,
					kafkaEndPointConfig.getServerUrls(),
					extraProps,
					kafkaEndPointConfig.getTopic());
		}

		@Override
		public ICrawlEndPoint visitVoidCrawlEndPointConfiguration(VoidCrawlEndPointConfiguration voidEndPointConfig) {
			// The void endpoint ignores both the producer id and the tenant.
			return CrawlEndPoints.newVoidCrawlEndPoint();
		}
	}

	@Nonnull
	private final ICrawlerEnvironment crawlerEnvironment;

	@Nullable
	private final PlatformServices platformServices;

	/**
	 * Leaves platformServices null, so any cloud Kafka configuration made through this factory
	 * throws at visit time.
	 */
	public CrawlEndPointFactory(ICrawlerEnvironment crawlerEnvironment) {
		this(crawlerEnvironment, null);
	}

	public CrawlEndPointFactory(ICrawlerEnvironment crawlerEnvironment, PlatformServices platformServices) {
		this.crawlerEnvironment = Objects.requireNonNull(crawlerEnvironment, "crawlerEnvironment");
		this.platformServices = platformServices;
	}

	public ICrawlEndPoint make(String crawlerId, String producerId, String tenant, CrawlEndPointConfiguration crawlEndPointConfig) {

		Strings.requireNotNullOrEmpty(crawlerId, "crawlerId");
		Strings.requireNotNullOrEmpty(producerId, "producerId");
		Strings.requireNotNullOrEmpty(tenant, "tenant");
		Objects.requireNonNull(crawlEndPointConfig, "crawlEndPointConfig");

		// In a cloud environment only cloud Kafka configurations are accepted. Outside the cloud,
		// every configuration type, including cloud Kafka, is passed on to the visitor.
		if (crawlerEnvironment.isCloudEnvironment()) {
			if (!(crawlEndPointConfig instanceof CloudKafkaCrawlEndPointConfiguration)) {
				throw new IllegalArgumentException("Illegal crawl end point configuration [cloudEnvironment='"
						+ crawlerEnvironment.isCloudEnvironment() + "', crawlEndPointConfig='"
						+ crawlEndPointConfig.getClass().getSimpleName() + "']");
			}

		}

		// The producer id joins the three ids with underscores; crawlerId "c1", producerId "p" and
		// tenant "t" give "c1_p_t".
		return crawlEndPointConfig.accept(new CrawlEndPointConfigurationTransformer(
				platformServices, crawlerId + "_" + producerId + "_" + tenant, tenant));
	}
}
