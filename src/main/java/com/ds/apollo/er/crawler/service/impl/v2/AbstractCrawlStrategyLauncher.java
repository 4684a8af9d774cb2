/*
 * Base for crawl-strategy visitors that return a String for each strategy kind. It gives
 * subclasses a shared conversion from the v2 service crawl filters to the job layer's
 * CrawlFilters. A v2 CrawlFilters is first adapted into an ERCrawlFilters that holds only
 * date-time filters built from its last-modified range. That ERCrawlFilters is then turned into
 * record-kind, date-time and where-clause entries on a CrawlFilters builder.
 */
package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.crawler.service.v2.ComparisonOperator;
import com.ds.apollo.crawler.service.v2.CrawlStrategy;
import com.ds.apollo.crawler.service.v2.DateTimeRange;
import com.ds.apollo.crawler.service.v2.ERCrawlFilters;
import com.ds.apollo.crawler.service.v2.ERCrawlQueryDateTimeFilter;
import com.ds.apollo.crawler.service.v2.ERCrawlQueryFilter;
import com.ds.apollo.crawler.service.v2.ERCrawlableType;
import com.ds.apollo.er.crawler.job.CrawlFilters;
import com.ds.apollo.er.crawler.job.MqlDateTimeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

abstract class AbstractCrawlStrategyLauncher implements CrawlStrategy.Visitor<String> {

	/**
	 * May be null. The constructor stores the reference as given, for subclasses to read.
	 */
	@Nullable
	protected final Map<String, String> extraParameters;

	public AbstractCrawlStrategyLauncher(final Map<String, String> extraParameters) {
		this.extraParameters = extraParameters;
	}

	/**
	 * A null argument gives an empty CrawlFilters rather than null, so callers can always pass the
	 * result on.
	 */
	protected CrawlFilters transformCrawlFilters(final com.ds.apollo.crawler.service.v2.CrawlFilters crawlFilters) {
		final ERCrawlFilters erCrawlFilters = adaptCrawlFilters(crawlFilters);
		if (null != erCrawlFilters) {
			return transformCrawlFilters(erCrawlFilters);
		} else {
			return new CrawlFilters.Builder().build();
		}
	}

	/**
	 * Each non-null section adds builder entries keyed by the record kind mapped from its
	 * ERCrawlableType. Null sections and a null argument are skipped, so those filters are simply
	 * absent.
	 */
	protected CrawlFilters transformCrawlFilters(final ERCrawlFilters crawlFilters) {
		final CrawlFilters.Builder builder = new CrawlFilters.Builder();
		if (null != crawlFilters) {
			if (null != crawlFilters.getTypes()) {
				for (final ERCrawlableType crawlableType : crawlFilters.getTypes()) {
					builder.withRecordKindFilter(ERCrawlableTypeHelper.toRecordKind(crawlableType));
				}
			}
			if (null != crawlFilters.getQueryDateTimeFilters()) {
				for (final ERCrawlQueryDateTimeFilter queryDateTimeFilter : crawlFilters.getQueryDateTimeFilters()) {
					builder.withMqlDateTimeFilter(ERCrawlableTypeHelper.toRecordKind(queryDateTimeFilter.getType()),
							new MqlDateTimeFilter(queryDateTimeFilter.getDateTimeSelectable(), queryDateTimeFilter.getTimeInEpochMilli(), transformComparisonOperator(queryDateTimeFilter.getComparisonOperator())));
				}
			}
			if (null != crawlFilters.getQueryFilters()) {
				for (final ERCrawlQueryFilter queryFilter : crawlFilters.getQueryFilters()) {
					builder.withMqlWhereClause(ERCrawlableTypeHelper.toRecordKind(queryFilter.getType()), queryFilter.getMqlWhereClause());
				}
			}
		}
		return builder.build();
	}

	private static final MqlDateTimeFilter.ComparisonOperator transformComparisonOperator(final ComparisonOperator comparisonOperator) {
		// Switching on a null operator throws a NullPointerException before any case is tried.
		switch (comparisonOperator) {
		case EQUAL:
			return MqlDateTimeFilter.ComparisonOperator.EQUAL;
		case GREATER_THAN:
			return MqlDateTimeFilter.ComparisonOperator.GREATER_THAN;
		case GREATER_THAN_OR_EQUAL:
			return MqlDateTimeFilter.ComparisonOperator.GREATER_THAN_OR_EQUAL;
		case LESS_THAN:
			return MqlDateTimeFilter.ComparisonOperator.LESS_THAN;
		// The service enum names this constant LESS_THEN_OR_EQUAL; it maps to the job enum's
		// LESS_THAN_OR_EQUAL.
		case LESS_THEN_OR_EQUAL:
			return MqlDateTimeFilter.ComparisonOperator.LESS_THAN_OR_EQUAL;
		case NOT_EQUAL:
			return MqlDateTimeFilter.ComparisonOperator.NOT_EQUAL;
		default:
			// Reached only for a service enum constant that has no case above.
			throw new UnsupportedOperationException(comparisonOperator.toString());
		}
	}

	private static final ERCrawlFilters adaptCrawlFilters(final com.ds.apollo.crawler.service.v2.CrawlFilters crawlFilters) {
		if (null != crawlFilters) {
			final ERCrawlFilters result = new ERCrawlFilters();
			// Only the last-modified range is read from the v2 filters, so this adapter never
			// produces type filters or where-clause filters.
			result.withQueryDateTimeFilters(adaptDateTimeRange(crawlFilters.getLastModifiedDateFilter()));
			return result;
		} else {
			return null;
		}
	}

	private static final List<ERCrawlQueryDateTimeFilter> adaptDateTimeRange(final DateTimeRange lastModifiedDateTime) {
		if (null != lastModifiedDateTime) {
			final List<ERCrawlQueryDateTimeFilter> result = new ArrayList<>();
			// For every crawlable type, one filter is added per bound that is set, so the range
			// applies to all types. PATH compares its owner's modified field; every other type
			// compares its own modified field.
			for (final ERCrawlableType type : ERCrawlableType.values()) {
				final String selectable;
				if (type == ERCrawlableType.PATH) {
					selectable = "owner.modified";
				} else {
					selectable = "modified";
				}
				if (null != lastModifiedDateTime.getStartTimeInEpochMilli()) {
					// A bound of zero or less counts as unset. Example: start 1000 and end 0 give,
					// for each type, only a GREATER_THAN_OR_EQUAL 1000 filter. If both bounds are
					// unset, the result is an empty list, not null.
					if (lastModifiedDateTime.getStartTimeInEpochMilli() > 0L) {
						result.add(
								new ERCrawlQueryDateTimeFilter().withType(type).withComparisonOperator(ComparisonOperator.GREATER_THAN_OR_EQUAL)
										.withDateTimeSelectable(selectable).withTimeInEpochMilli(lastModifiedDateTime.getStartTimeInEpochMilli()));
					}
				}
				if (null != lastModifiedDateTime.getEndTimeInEpochMilli()) {
					if (lastModifiedDateTime.getEndTimeInEpochMilli() > 0L) {
						result.add(
								new ERCrawlQueryDateTimeFilter().withType(type).withComparisonOperator(ComparisonOperator.LESS_THEN_OR_EQUAL)
										.withDateTimeSelectable(selectable).withTimeInEpochMilli(lastModifiedDateTime.getEndTimeInEpochMilli()));
					}
				}
			}
			return result;
		} else {
			// Null means no date-time filters, and transformCrawlFilters then skips that section.
			return null;
		}
	}

}
