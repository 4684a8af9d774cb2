/*
 * Base for strategy visitors that produce a String. It holds optional extra parameters and
 * converts service-level crawl filters into the job-level CrawlFilters through that class's
 * builder.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.er.crawler.config.CrawlableType;
import com.ds.apollo.er.crawler.job.CrawlFilters;
import com.ds.apollo.er.crawler.job.MqlDateTimeFilter;
import com.ds.apollo.er.crawler.service.ComparisonOperator;
import com.ds.apollo.er.crawler.service.CrawlQueryDateTimeFilter;
import com.ds.apollo.er.crawler.service.CrawlQueryFilter;
import com.ds.apollo.er.crawler.service.CrawlStrategy;

import java.util.Map;

import javax.annotation.Nullable;

abstract class AbstractCrawlStrategyLauncher implements CrawlStrategy.Visitor<String> {
	/**
	 * Annotated nullable, so subclasses should not assume a map is present.
	 */
	@Nullable
	protected final Map<String, String> extraParameters;

	public AbstractCrawlStrategyLauncher(final Map<String, String> theExtraParameters) {
		this.extraParameters = theExtraParameters;
	}

	/**
	 * A null argument or a null list adds nothing, so null input yields whatever the builder
	 * produces with no filters. Each type becomes a record-kind filter, and each date-time filter
	 * and where clause is attached to the record kind of its own type.
	 */
	protected CrawlFilters transformCrawlFilters(final com.ds.apollo.er.crawler.service.CrawlFilters serviceCrawlFilters) {
		final CrawlFilters.Builder ret = new CrawlFilters.Builder();
		if (serviceCrawlFilters != null) {
			if (serviceCrawlFilters.getTypes() != null) {
				for (final CrawlableType type : serviceCrawlFilters.getTypes()) {
					ret.withRecordKindFilter(CrawlableTypeHelper.toRecordKind(type));
				}
			}

			if (serviceCrawlFilters.getQueryDateTimeFilters() != null) {
				for (final CrawlQueryDateTimeFilter queryDateTimeFilter : serviceCrawlFilters.getQueryDateTimeFilters()) {
					final MqlDateTimeFilter internalFilter = new MqlDateTimeFilter(queryDateTimeFilter.getDateTimeSelectable(), queryDateTimeFilter.getTimeInEpochMilli(),
							transformComparisonOperator(queryDateTimeFilter.getComparisonOperator()));
					ret.withMqlDateTimeFilter(CrawlableTypeHelper.toRecordKind(queryDateTimeFilter.getType()), internalFilter);
				}
			}

			if (serviceCrawlFilters.getQueryFilters() != null) {
				for (final CrawlQueryFilter queryFilter : serviceCrawlFilters.getQueryFilters()) {
					ret.withMqlWhereClause(CrawlableTypeHelper.toRecordKind(queryFilter.getType()), queryFilter.getMqlWhereClause());
				}
			}
		}

		return ret.build();
	}

	/**
	 * Maps constant to constant by meaning, with LESS_THEN_OR_EQUAL becoming LESS_THAN_OR_EQUAL.
	 * Any other constant throws UnsupportedOperationException, and a null operator throws
	 * NullPointerException from the switch.
	 */
	private final static MqlDateTimeFilter.ComparisonOperator transformComparisonOperator(final ComparisonOperator serviceOperator) {
		switch (serviceOperator) {
			case EQUAL:
				return MqlDateTimeFilter.ComparisonOperator.EQUAL;
			case GREATER_THAN:
				return MqlDateTimeFilter.ComparisonOperator.GREATER_THAN;
			case GREATER_THAN_OR_EQUAL:
				return MqlDateTimeFilter.ComparisonOperator.GREATER_THAN_OR_EQUAL;
			case LESS_THAN:
				return MqlDateTimeFilter.ComparisonOperator.LESS_THAN;
			case LESS_THEN_OR_EQUAL:
				return MqlDateTimeFilter.ComparisonOperator.LESS_THAN_OR_EQUAL;
			case NOT_EQUAL:
				return MqlDateTimeFilter.ComparisonOperator.NOT_EQUAL;
			default:
				throw new UnsupportedOperationException(serviceOperator.toString());
		}
	}

}
