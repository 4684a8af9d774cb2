/*
 * Converts endpoint configurations from either of two models, the er package and
 * com.ds.apollo.crawler.service.config, into the v2 model by implementing both visitor interfaces
 * in one class. Overloads with the same name are told apart by parameter type, and each pair
 * produces the same v2 shape: cloud Kafka keeps topic and properties, Kafka keeps server URLs,
 * topic and properties, and void becomes an empty v2 void configuration. Index-unit and push-API
 * endpoints throw UnsupportedOperationException, so callers may only pass the Kafka, cloud Kafka
 * or void kinds. Property lists pass through one of two static helpers that differ only in the
 * source Property type.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.crawler.service.config.CrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.Property;
import com.ds.apollo.er.crawler.service.config.CloudKafkaCrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.service.config.IndexUnitCrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.service.config.KafkaCrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.service.config.PushApiCrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.service.config.VoidCrawlEndPointConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Both Visitor interfaces share the v2 result type, so an endpoint from either source model can be
 * dispatched against the same instance.
 */
class CrawlEndPointConfigurationV1ToV2Adapter
		implements
			CrawlEndPointConfiguration.Visitor<com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration>,
			com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration.Visitor<com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration> {

	@Override
	public com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration visitCloudKafkaCrawlEndPointConfiguration(
			CloudKafkaCrawlEndPointConfiguration endPoint) {
		// The v2 setters return the instance, which lets each conversion be a single chained
		// expression; properties use the er-model helper here.
		return new com.ds.apollo.crawler.service.config.v2.CloudKafkaCrawlEndPointConfiguration()
				.withTopic(endPoint.getTopic())
				.withProperties(adaptERPropertiesV1ToV2(endPoint.getProperties()));
	}

	@Override
	public com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration visitIndexUnitCrawlEndPointConfiguration(
			IndexUnitCrawlEndPointConfiguration endPoint) {
		// Index-unit endpoints are rejected rather than mapped, so a caller converting a mix of
		// kinds must filter them out or handle this exception.
		throw new UnsupportedOperationException();
	}

	@Override
	public com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration visitKafkaCrawlEndPointConfiguration(
			KafkaCrawlEndPointConfiguration endPoint) {
		return new com.ds.apollo.crawler.service.config.v2.KafkaCrawlEndPointConfiguration()
				.withServerUrls(endPoint.getServerUrls())
				.withTopic(endPoint.getTopic())
				.withProperties(adaptERPropertiesV1ToV2(endPoint.getProperties()));
	}

	@Override
	public com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration visitPushApiCrawlEndPointConfiguration(
			PushApiCrawlEndPointConfiguration endPoint) {
		// Push-API endpoints are rejected the same way as index-unit ones.
		throw new UnsupportedOperationException();
	}

	@Override
	public com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration visitVoidCrawlEndPointConfiguration(
			VoidCrawlEndPointConfiguration endPoint) {

		return new com.ds.apollo.crawler.service.config.v2.VoidCrawlEndPointConfiguration();
	}

	/**
	 * From here on the overloads take the com.ds.apollo.crawler.service.config types, written out
	 * in full because the imports name the er types.
	 */
	@Override
	public com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration visitCloudKafkaCrawlEndPointConfiguration(
			com.ds.apollo.crawler.service.config.CloudKafkaCrawlEndPointConfiguration endPoint) {
		// Properties use adaptPropertiesV1ToV2 here because the source Property type differs from
		// the er one.
		return new com.ds.apollo.crawler.service.config.v2.CloudKafkaCrawlEndPointConfiguration()
				.withTopic(endPoint.getTopic()).withProperties(adaptPropertiesV1ToV2(endPoint.getProperties()));
	}

	@Override
	public com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration visitIndexUnitCrawlEndPointConfiguration(
			com.ds.apollo.crawler.service.config.IndexUnitCrawlEndPointConfiguration endPoint) {
		throw new UnsupportedOperationException();
	}

	@Override
	public com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration visitKafkaCrawlEndPointConfiguration(
			com.ds.apollo.crawler.service.config.KafkaCrawlEndPointConfiguration endPoint) {
		return new com.ds.apollo.crawler.service.config.v2.KafkaCrawlEndPointConfiguration()
				.withServerUrls(endPoint.getServerUrls()).withTopic(endPoint.getTopic())
				.withProperties(adaptPropertiesV1ToV2(endPoint.getProperties()));
	}

	@Override
	public com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration visitPushApiCrawlEndPointConfiguration(
			com.ds.apollo.crawler.service.config.PushApiCrawlEndPointConfiguration endPoint) {
		// Same rejection as the er push-API overload, so both source models fail alike for this
		// kind.
		throw new UnsupportedOperationException();
	}

	@Override
	public com.ds.apollo.crawler.service.config.v2.CrawlEndPointConfiguration visitVoidCrawlEndPointConfiguration(
			com.ds.apollo.crawler.service.config.VoidCrawlEndPointConfiguration endPoint) {
		return new com.ds.apollo.crawler.service.config.v2.VoidCrawlEndPointConfiguration();
	}

	/**
	 * Converts a list of crawler-service properties to v2 ones in the same order; a null list
	 * returns null and an empty list returns an empty list. Example: [a=1, null, b=2] yields two
	 * v2 properties, a=1 then b=2, because adaptPropertyV1ToV2 maps the null entry to null and the
	 * loop drops it.
	 */
	private static final List<com.ds.apollo.crawler.service.config.v2.Property> adaptPropertiesV1ToV2(
			List<Property> properties) {

		if (properties == null) {
			return null;
		} else {
			List<com.ds.apollo.crawler.service.config.v2.Property> result = new ArrayList<com.ds.apollo.crawler.service.config.v2.Property>();

			for (Property property : properties) {
				com.ds.apollo.crawler.service.config.v2.Property adaptedProperty = adaptPropertyV1ToV2(property);

				// null entries are skipped
				if (adaptedProperty != null) {
					result.add(adaptedProperty);
				}
			}

			return result;
		}
	}

	/**
	 * Same rules as adaptPropertiesV1ToV2, but the input holds er-model properties and each entry
	 * is delegated to adaptERPropertyV1ToV2.
	 */
	private static final List<com.ds.apollo.crawler.service.config.v2.Property> adaptERPropertiesV1ToV2(
			List<com.ds.apollo.er.crawler.service.config.Property> properties) {

		if (properties == null) {
			return null;
		} else {
			List<com.ds.apollo.crawler.service.config.v2.Property> result = new ArrayList<com.ds.apollo.crawler.service.config.v2.Property>();

			for (com.ds.apollo.er.crawler.service.config.Property prop : properties) {
				com.ds.apollo.crawler.service.config.v2.Property adaptedProperty = adaptERPropertyV1ToV2(prop);

				// null entries are skipped
				if (adaptedProperty != null) {
					result.add(adaptedProperty);
				}
			}

			return result;
		}
	}

	/**
	 * Returns null for a null entry, which the list helpers treat as the signal to skip it;
	 * otherwise a new v2 Property with the same key and value.
	 */
	private static final com.ds.apollo.crawler.service.config.v2.Property adaptERPropertyV1ToV2(
			com.ds.apollo.er.crawler.service.config.Property property) {

		if (property == null) {
			return null;
		} else {
			return new com.ds.apollo.crawler.service.config.v2.Property().withKey(property.getKey())
					.withValue(property.getValue());
		}
	}

	/**
	 * Counterpart of adaptERPropertyV1ToV2 for the crawler-service Property type, with the same
	 * null handling.
	 */
	private static final com.ds.apollo.crawler.service.config.v2.Property adaptPropertyV1ToV2(Property property) {

		if (property == null) {
			return null;
		} else {
			return new com.ds.apollo.crawler.service.config.v2.Property().withKey(property.getKey())
					.withValue(property.getValue());
		}
	}
}
