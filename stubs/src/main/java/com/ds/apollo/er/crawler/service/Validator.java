// Stand-in for the ER crawl API v1 (ER crawler service jar): validators of the v1 API arguments.
package com.ds.apollo.er.crawler.service;

import com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration;
import java.util.ArrayList;
import java.util.List;

public final class Validator {

    public static class TenantCrawlConfigurationValidator implements com.exalead.eco.Validator<TenantCrawlConfiguration> {

        @Override
        public List<String> validate(final TenantCrawlConfiguration object) {
            final List<String> errors = new ArrayList<>();
            if (object == null) {
                errors.add("'tenantCrawlConfiguration' is required");
                return errors;
            }
            require(object.getName(), "name", errors);
            require(object.getCrawlEndPointConfiguration(), "crawlEndPointConfiguration", errors);
            return errors;
        }
    }

    public static class IncrementalCrawlStrategyValidator implements com.exalead.eco.Validator<IncrementalCrawlStrategy> {

        @Override
        public List<String> validate(final IncrementalCrawlStrategy object) {
            return requireStrategy(object);
        }
    }

    public static class InitialCrawlStrategyValidator implements com.exalead.eco.Validator<InitialCrawlStrategy> {

        @Override
        public List<String> validate(final InitialCrawlStrategy object) {
            final List<String> errors = requireStrategy(object);
            if (object != null) {
                validateFilters(object.getFilters(), errors);
            }
            return errors;
        }
    }

    public static class MaintenanceCrawlStrategyValidator implements com.exalead.eco.Validator<MaintenanceCrawlStrategy> {

        @Override
        public List<String> validate(final MaintenanceCrawlStrategy object) {
            final List<String> errors = requireStrategy(object);
            if (object != null) {
                validateFilters(object.getFilters(), errors);
            }
            return errors;
        }
    }

    private static List<String> requireStrategy(final CrawlStrategy strategy) {
        final List<String> errors = new ArrayList<>();
        if (strategy == null) {
            errors.add("'crawlStrategy' is required");
        }
        return errors;
    }

    private static void validateFilters(final CrawlFilters filters, final List<String> errors) {
        if (filters == null) {
            return;
        }
        if (filters.getQueryDateTimeFilters() != null) {
            int i = 0;
            for (final CrawlQueryDateTimeFilter filter : filters.getQueryDateTimeFilters()) {
                final String name = "filters.queryDateTimeFilters[" + i++ + "]";
                if (filter == null) {
                    errors.add("'" + name + "' is required");
                    continue;
                }
                require(filter.getType(), name + ".type", errors);
                require(filter.getComparisonOperator(), name + ".comparisonOperator", errors);
                require(filter.getDateTimeSelectable(), name + ".dateTimeSelectable", errors);
                require(filter.getTimeInEpochMilli(), name + ".timeInEpochMilli", errors);
            }
        }
        if (filters.getQueryFilters() != null) {
            int i = 0;
            for (final CrawlQueryFilter filter : filters.getQueryFilters()) {
                final String name = "filters.queryFilters[" + i++ + "]";
                if (filter == null) {
                    errors.add("'" + name + "' is required");
                    continue;
                }
                require(filter.getType(), name + ".type", errors);
                require(filter.getMqlWhereClause(), name + ".mqlWhereClause", errors);
            }
        }
    }

    private static void require(final Object value, final String name, final List<String> errors) {
        if (value == null || value instanceof String && ((String) value).isEmpty()) {
            errors.add("'" + name + "' is required");
        }
    }

    private Validator() {
    }
}
