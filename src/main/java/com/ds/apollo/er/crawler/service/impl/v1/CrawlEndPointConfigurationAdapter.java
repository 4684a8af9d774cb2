/*
 * Converts a crawl endpoint configuration from the com.ds.apollo.crawler.service.config model into
 * the matching type of the com.ds.apollo.er.crawler.service.config model, acting as a visitor that
 * returns the new object. Each visit method builds a fresh target instance and sets its fields
 * from the source getters. The cloud Kafka and Kafka kinds also route their property lists through
 * adaptProperties. No state is kept between calls, so one instance can serve any number of
 * conversions.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.crawler.service.config.CloudKafkaCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.CrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.IndexUnitCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.KafkaCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.Property;
import com.ds.apollo.crawler.service.config.PushApiCrawlEndPointConfiguration;
import com.ds.apollo.crawler.service.config.VoidCrawlEndPointConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A visitor over the source model's endpoint kinds whose result type is the er model's base
 * configuration, so every visit method hands back one common type.
 */
class CrawlEndPointConfigurationAdapter
		implements
			CrawlEndPointConfiguration.Visitor<com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration> {

	@Override
	public com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration visitCloudKafkaCrawlEndPointConfiguration(
			CloudKafkaCrawlEndPointConfiguration endPoint) {

		com.ds.apollo.er.crawler.service.config.CloudKafkaCrawlEndPointConfiguration ep = new com.ds.apollo.er.crawler.service.config.CloudKafkaCrawlEndPointConfiguration();

		ep.withTopic(endPoint.getTopic());
		// Properties go through adaptProperties so the target holds er Property objects; a null
		// source list stays null rather than becoming empty.
		ep.withProperties(adaptProperties(endPoint.getProperties()));

		return ep;
	}

	@Override
	public com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration visitIndexUnitCrawlEndPointConfiguration(
			IndexUnitCrawlEndPointConfiguration endPoint) {

		com.ds.apollo.er.crawler.service.config.IndexUnitCrawlEndPointConfiguration ep = new com.ds.apollo.er.crawler.service.config.IndexUnitCrawlEndPointConfiguration();

		ep.withIndexUnitName(endPoint.getIndexUnitName());
		ep.withManagementUrl(endPoint.getManagementUrl());
		ep.withPushUrl(endPoint.getPushUrl());

		return ep;
	}

	@Override
	public com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration visitKafkaCrawlEndPointConfiguration(
			KafkaCrawlEndPointConfiguration endPoint) {

		com.ds.apollo.er.crawler.service.config.KafkaCrawlEndPointConfiguration ep = new com.ds.apollo.er.crawler.service.config.KafkaCrawlEndPointConfiguration();

		// Same property conversion as the cloud Kafka branch, followed by the server URLs and
		// topic taken as returned by the source getters.
		ep.withProperties(adaptProperties(endPoint.getProperties()));
		ep.withServerUrls(endPoint.getServerUrls());
		ep.withTopic(endPoint.getTopic());

		return ep;
	}

	@Override
	public com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration visitPushApiCrawlEndPointConfiguration(
			PushApiCrawlEndPointConfiguration endPoint) {

		com.ds.apollo.er.crawler.service.config.PushApiCrawlEndPointConfiguration ep = new com.ds.apollo.er.crawler.service.config.PushApiCrawlEndPointConfiguration();

		ep.withIndexUnitName(endPoint.getIndexUnitName());
		ep.withPushApiHostname(endPoint.getPushApiHostname());
		ep.withPushApiPort(endPoint.getPushApiPort());

		return ep;
	}

	@Override
	public com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration visitVoidCrawlEndPointConfiguration(
			VoidCrawlEndPointConfiguration endPoint) {

		// The void kind has no fields to carry, so a new empty instance is all that is returned.
		return new com.ds.apollo.er.crawler.service.config.VoidCrawlEndPointConfiguration();
	}

	/**
	 * Builds one new er Property per source entry, copying key and value and keeping list order.
	 * An empty list yields an empty list and null yields null, so an absent list stays
	 * distinguishable from an empty one.
	 */
	private List<com.ds.apollo.er.crawler.service.config.Property> adaptProperties(List<Property> properties) {
		if (properties != null) {
			// Presized to the source size because the loop adds exactly one output entry per input
			// entry.
			List<com.ds.apollo.er.crawler.service.config.Property> result = new ArrayList<com.ds.apollo.er.crawler.service.config.Property>(
					properties.size());

			for (Property property : properties) {
				com.ds.apollo.er.crawler.service.config.Property adaptedProperty = new com.ds.apollo.er.crawler.service.config.Property();

				adaptedProperty.withKey(property.getKey());
				adaptedProperty.withValue(property.getValue());

				result.add(adaptedProperty);
			}

			return result;
		} else {
			return null;
		}
	}
}
