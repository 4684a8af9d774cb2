/*
 * Translates a crawler-service crawl strategy into the er crawl strategy model through the visitor
 * pattern. Incremental strategies become an empty er instance, initial strategies keep only the
 * reset flag, and maintenance strategies have their last-modified date range expanded into
 * per-type query date-time filters. adaptCrawlFilters hands the range to adaptDateTimeRange, and
 * both return null for null input, so a missing filter or range stays missing in the result.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.crawler.service.CrawlStrategy;
import com.ds.apollo.crawler.service.DateTimeRange;
import com.ds.apollo.crawler.service.IncrementalCrawlStrategy;
import com.ds.apollo.crawler.service.InitialCrawlStrategy;
import com.ds.apollo.crawler.service.MaintenanceCrawlStrategy;
import com.ds.apollo.er.crawler.config.CrawlableType;
import com.ds.apollo.er.crawler.service.ComparisonOperator;
import com.ds.apollo.er.crawler.service.CrawlFilters;
import com.ds.apollo.er.crawler.service.CrawlQueryDateTimeFilter;

import java.util.ArrayList;
import java.util.List;

class CrawlStrategyToERCrawlStrategyAdapter
		implements
			CrawlStrategy.Visitor<com.ds.apollo.er.crawler.service.CrawlStrategy> {

	@Override
	public com.ds.apollo.er.crawler.service.CrawlStrategy visitIncrementalCrawlStrategy(
			IncrementalCrawlStrategy incrementalCrawlStrategy) {

		// No fields are read from the source; the er incremental strategy is created with its
		// defaults.
		return new com.ds.apollo.er.crawler.service.IncrementalCrawlStrategy();
	}

	@Override
	public com.ds.apollo.er.crawler.service.CrawlStrategy visitInitialCrawlStrategy(
			InitialCrawlStrategy initialCrawlStrategy) {

		com.ds.apollo.er.crawler.service.InitialCrawlStrategy strategy = new com.ds.apollo.er.crawler.service.InitialCrawlStrategy();

		// The reset flag is the only value carried over from the initial strategy.
		strategy.withReset(initialCrawlStrategy.isReset());

		return strategy;
	}

	@Override
	public com.ds.apollo.er.crawler.service.CrawlStrategy visitMaintenanceCrawlStrategy(
			MaintenanceCrawlStrategy maintenanceCrawlStrategy) {

		com.ds.apollo.er.crawler.service.MaintenanceCrawlStrategy strategy = new com.ds.apollo.er.crawler.service.MaintenanceCrawlStrategy();

		strategy.withFilters(adaptCrawlFilters(maintenanceCrawlStrategy.getFilters()));

		return strategy;
	}

	private CrawlFilters adaptCrawlFilters(com.ds.apollo.crawler.service.CrawlFilters crawlFilters) {

		if (crawlFilters != null) {
			CrawlFilters adaptedCrawlFilters = new CrawlFilters();

			// Only the last-modified date filter is carried over; it becomes the list of query
			// date-time filters.
			adaptedCrawlFilters.withQueryDateTimeFilters(adaptDateTimeRange(crawlFilters.getLastModifiedDateFilter()));

			return adaptedCrawlFilters;
		} else {
			return null;
		}
	}

	/**
	 * Produces, for every CrawlableType value in declaration order, a lower-bound filter when the
	 * start is set and above zero and an upper-bound filter when the end is, start first. Example:
	 * start 1000 and end 5000 give two filters per type, GREATER_THAN_OR_EQUAL 1000 then
	 * LESS_THEN_OR_EQUAL 5000; with only start 1000 there is one per type. A bound that is null or
	 * not above zero counts as open, and if both are open the result is an empty list.
	 */
	private List<CrawlQueryDateTimeFilter> adaptDateTimeRange(DateTimeRange dateTimeRange) {

		if (dateTimeRange != null) {
			List<CrawlQueryDateTimeFilter> filters = new ArrayList<CrawlQueryDateTimeFilter>();

			for (CrawlableType crawlableType : CrawlableType.values()) {
				String dateTimeSelectable;

				// paths are filtered by the modification date of their owner
				if (crawlableType == CrawlableType.PATH) {
					dateTimeSelectable = "owner.modified";
				} else {
					dateTimeSelectable = "modified";
				}

				// The null check comes first so the comparison never unboxes a null value.
				if (dateTimeRange.getStartTimeInEpochMilli() != null && dateTimeRange.getStartTimeInEpochMilli() > 0) {
					filters.add(new CrawlQueryDateTimeFilter().withType(crawlableType)
							.withComparisonOperator(ComparisonOperator.GREATER_THAN_OR_EQUAL)
							.withDateTimeSelectable(dateTimeSelectable)
							.withTimeInEpochMilli(dateTimeRange.getStartTimeInEpochMilli()));
				}

				if (dateTimeRange.getEndTimeInEpochMilli() != null && dateTimeRange.getEndTimeInEpochMilli() > 0) {
					filters.add(new CrawlQueryDateTimeFilter().withType(crawlableType)
							.withComparisonOperator(ComparisonOperator.LESS_THEN_OR_EQUAL)
							.withDateTimeSelectable(dateTimeSelectable)
							.withTimeInEpochMilli(dateTimeRange.getEndTimeInEpochMilli()));
				}
			}

			return filters;
		} else {
			return null;
		}
	}
}
