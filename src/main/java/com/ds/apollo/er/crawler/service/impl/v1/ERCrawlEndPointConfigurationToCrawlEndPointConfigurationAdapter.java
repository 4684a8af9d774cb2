/*
 * Converts er-side crawl endpoint configurations into service-side ones as a visitor. Calling
 * accept on a source configuration dispatches to the visit method for its concrete kind. That
 * method builds the matching service-side class and copies its fields. Property lists are rebuilt
 * element by element, and the void kind becomes a new empty instance. The null check on the
 * configuration itself is done by the caller, adaptCrawlEndPointConfiguration.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.er.crawler.service.config.CloudKafkaCrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.service.config.IndexUnitCrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.service.config.KafkaCrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.service.config.Property;
import com.ds.apollo.er.crawler.service.config.PushApiCrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.service.config.VoidCrawlEndPointConfiguration;

import java.util.ArrayList;
import java.util.List;

class ERCrawlEndPointConfigurationToCrawlEndPointConfigurationAdapter implements CrawlEndPointConfiguration.Visitor<com.ds.apollo.crawler.service.config.CrawlEndPointConfiguration> 
{

	@Override
	public com.ds.apollo.crawler.service.config.CrawlEndPointConfiguration visitCloudKafkaCrawlEndPointConfiguration( final CloudKafkaCrawlEndPointConfiguration src ) {
		final com.ds.apollo.crawler.service.config.CloudKafkaCrawlEndPointConfiguration ret = new com.ds.apollo.crawler.service.config.CloudKafkaCrawlEndPointConfiguration();
		ret.withTopic( src.getTopic() );
		// Properties are rebuilt as service-side objects; a null list stays null.
		ret.withProperties( adaptProperties(src.getProperties()) );
		return ret;
	}

	@Override
	public com.ds.apollo.crawler.service.config.CrawlEndPointConfiguration visitIndexUnitCrawlEndPointConfiguration( final IndexUnitCrawlEndPointConfiguration src ) {
		final com.ds.apollo.crawler.service.config.IndexUnitCrawlEndPointConfiguration ret = new com.ds.apollo.crawler.service.config.IndexUnitCrawlEndPointConfiguration();
		// The three index-unit fields are copied one to one, with no checks on the URLs.
		ret.withIndexUnitName( src.getIndexUnitName() );
		ret.withManagementUrl( src.getManagementUrl() );
		ret.withPushUrl( src.getPushUrl() );
		return ret;
	}

	@Override
	public com.ds.apollo.crawler.service.config.CrawlEndPointConfiguration visitKafkaCrawlEndPointConfiguration( final KafkaCrawlEndPointConfiguration src ) {
		final com.ds.apollo.crawler.service.config.KafkaCrawlEndPointConfiguration ret = new com.ds.apollo.crawler.service.config.KafkaCrawlEndPointConfiguration();
		ret.withProperties( adaptProperties( src.getProperties()) );
		// Server URLs are the same type on both sides and are passed through without conversion,
		// unlike the properties above.
		ret.withServerUrls( src.getServerUrls() );
		ret.withTopic( src.getTopic() );
		return ret;
	}

	@Override
	public com.ds.apollo.crawler.service.config.CrawlEndPointConfiguration visitPushApiCrawlEndPointConfiguration( final PushApiCrawlEndPointConfiguration src ) {
		final com.ds.apollo.crawler.service.config.PushApiCrawlEndPointConfiguration ret = new com.ds.apollo.crawler.service.config.PushApiCrawlEndPointConfiguration();
		ret.withIndexUnitName( src.getIndexUnitName() );
		ret.withPushApiHostname( src.getPushApiHostname() );
		// The push API endpoint is described by index unit name, host name and port, copied one to
		// one.
		ret.withPushApiPort( src.getPushApiPort() );
		return ret;
	}

	@Override
	public com.ds.apollo.crawler.service.config.CrawlEndPointConfiguration visitVoidCrawlEndPointConfiguration( @SuppressWarnings("unused") final VoidCrawlEndPointConfiguration src ) {
		// The void kind carries no fields, so src is ignored and a fresh empty instance is enough.
		return new com.ds.apollo.crawler.service.config.VoidCrawlEndPointConfiguration();
	}

	/**
	 * Builds one new service-side Property per source element in the same order. For example,
	 * [(a,1),(b,2)] becomes two properties with keys a and b and values 1 and 2. A null list
	 * returns null rather than an empty list.
	 */
	private List<com.ds.apollo.crawler.service.config.Property> adaptProperties( final List<Property> src ) {
		if ( src != null ) {
			final List<com.ds.apollo.crawler.service.config.Property> ret =
					new ArrayList<com.ds.apollo.crawler.service.config.Property>( src.size() );
			for ( final Property src2 : src ) {
				final com.ds.apollo.crawler.service.config.Property pr = new  com.ds.apollo.crawler.service.config.Property();
				pr.withKey( src2.getKey() );
				pr.withValue( src2.getValue() );
				ret.add( pr );
			}
			return ret;
		}
		else {
			return null;
		}
	}
}
