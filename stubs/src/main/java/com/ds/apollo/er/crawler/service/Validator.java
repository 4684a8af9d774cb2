// Stand-in for the ER crawl API v1 (ER crawler service jar): validators of the v1 API arguments.
package com.ds.apollo.er.crawler.service;

import com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration;
import com.exalead.eco.Validator.Checks;
import java.util.List;

public final class Validator {

    public static class TenantCrawlConfigurationValidator implements com.exalead.eco.Validator<TenantCrawlConfiguration> {

        @Override
        public List<String> validate(final TenantCrawlConfiguration object) {
            return object == null ? Checks.missing("tenantCrawlConfiguration")
                    : new Checks().require("name", object.getName())
                            .require("crawlEndPointConfiguration", object.getCrawlEndPointConfiguration()).errors;
        }
    }

    public static class IncrementalCrawlStrategyValidator implements com.exalead.eco.Validator<IncrementalCrawlStrategy> {

        @Override
        public List<String> validate(final IncrementalCrawlStrategy object) {
            return new Checks().require("crawlStrategy", object).errors;
        }
    }

    public static class InitialCrawlStrategyValidator implements com.exalead.eco.Validator<InitialCrawlStrategy> {

        @Override
        public List<String> validate(final InitialCrawlStrategy object) {
            return object == null ? Checks.missing("crawlStrategy") : validateFilters(object.getFilters());
        }
    }

    public static class MaintenanceCrawlStrategyValidator implements com.exalead.eco.Validator<MaintenanceCrawlStrategy> {

        @Override
        public List<String> validate(final MaintenanceCrawlStrategy object) {
            return object == null ? Checks.missing("crawlStrategy") : validateFilters(object.getFilters());
        }
    }

    private static List<String> validateFilters(final CrawlFilters filters) {
        final Checks checks = new Checks();
        if (filters != null) {
            checks.requireEach("filters.queryDateTimeFilters", filters.getQueryDateTimeFilters(), (name, filter) -> checks
                            .require(name + "type", filter.getType())
                            .require(name + "comparisonOperator", filter.getComparisonOperator())
                            .require(name + "dateTimeSelectable", filter.getDateTimeSelectable())
                            .require(name + "timeInEpochMilli", filter.getTimeInEpochMilli()))
                    .requireEach("filters.queryFilters", filters.getQueryFilters(), (name, filter) -> checks
                            .require(name + "type", filter.getType())
                            .require(name + "mqlWhereClause", filter.getMqlWhereClause()));
        }
        return checks.errors;
    }

    private Validator() {
    }
}
