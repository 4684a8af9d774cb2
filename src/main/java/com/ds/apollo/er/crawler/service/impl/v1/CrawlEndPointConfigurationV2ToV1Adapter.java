/*
 * Converts v2 endpoint configurations back into the er model by acting as a v2 visitor that
 * returns the er base configuration type. It handles the cloud Kafka, Kafka and void kinds, each
 * built as a fresh er instance from the source getters. Property lists are rebuilt through
 * adaptPropertiesV2ToV1, so the null and skipping rules for properties are the same for both Kafka
 * kinds.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.crawler.service.config.v2.CloudKafkaCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.v2.KafkaCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.v2.Property;
import com.ds.apollo.crawler.service.config.v2.VoidCrawlEndPointConfiguration;

import java.util.ArrayList;
import java.util.List;

class CrawlEndPointConfigurationV2ToV1Adapter
		implements
			CrawlEndPointConfiguration.Visitor<com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration> {

	@Override
	public com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration visitCloudKafkaCrawlEndPointConfiguration(
			CloudKafkaCrawlEndPointConfiguration endPoint) {
		// Topic is carried over unchanged; properties are rebuilt as er Property objects.
		return new com.ds.apollo.er.crawler.service.config.CloudKafkaCrawlEndPointConfiguration()
				.withTopic(endPoint.getTopic()).withProperties(adaptPropertiesV2ToV1(endPoint.getProperties()));
	}

	@Override
	public com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration visitKafkaCrawlEndPointConfiguration(
			KafkaCrawlEndPointConfiguration endPoint) {
		// Server URLs and topic are passed as the getters return them; only the properties are
		// converted entry by entry.
		return new com.ds.apollo.er.crawler.service.config.KafkaCrawlEndPointConfiguration()
				.withServerUrls(endPoint.getServerUrls()).withTopic(endPoint.getTopic())
				.withProperties(adaptPropertiesV2ToV1(endPoint.getProperties()));
	}

	@Override
	public com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration visitVoidCrawlEndPointConfiguration(
			VoidCrawlEndPointConfiguration endPoint) {

		// Void configurations have no fields to carry, so an empty er instance is returned.
		return new com.ds.apollo.er.crawler.service.config.VoidCrawlEndPointConfiguration();
	}

	/**
	 * Keeps entry order, returns null for a null list and drops null entries, so [k=v, null]
	 * becomes a single er property k=v.
	 */
	private static final List<com.ds.apollo.er.crawler.service.config.Property> adaptPropertiesV2ToV1(
			List<Property> properties) {

		if (properties == null) {
			return null;
		} else {
			List<com.ds.apollo.er.crawler.service.config.Property> result = new ArrayList<com.ds.apollo.er.crawler.service.config.Property>();

			for (Property property : properties) {
				com.ds.apollo.er.crawler.service.config.Property adaptedProperty = adaptPropertyV2ToV1(property);

				// null entries are skipped
				if (adaptedProperty != null) {
					result.add(adaptedProperty);
				}
			}

			return result;
		}
	}

	/**
	 * Maps one v2 property to a new er property with the same key and value, or to null for null
	 * so the list helper can drop it.
	 */
	private static final com.ds.apollo.er.crawler.service.config.Property adaptPropertyV2ToV1(Property property) {

		if (property == null) {
			return null;
		} else {
			return new com.ds.apollo.er.crawler.service.config.Property().withKey(property.getKey())
					.withValue(property.getValue());
		}
	}
}
