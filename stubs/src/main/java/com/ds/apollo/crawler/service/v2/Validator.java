// Stand-in for the generic crawl API v2 validators: one per parameters class, "'<field>' is required" per missing field.
package com.ds.apollo.crawler.service.v2;

import java.util.ArrayList;
import java.util.List;

public class Validator {

    private Validator() {
    }

    public static class DeleteCrawlResourcesParametersValidator implements com.exalead.eco.Validator<DeleteCrawlResourcesParameters> {
        @Override
        public List<String> validate(final DeleteCrawlResourcesParameters params) {
            return params == null ? missing("deleteCrawlResourcesParameters")
                    : new Checks().require("activity", params.getActivity()).errors;
        }
    }

    public static class GetCrawlJobStatusParametersValidator implements com.exalead.eco.Validator<GetCrawlJobStatusParameters> {
        @Override
        public List<String> validate(final GetCrawlJobStatusParameters params) {
            return params == null ? missing("getCrawlJobStatusParameters")
                    : new Checks().require("crawlJobId", params.getCrawlJobId()).errors;
        }
    }

    public static class GetCrawlJobsStatusesParametersValidator implements com.exalead.eco.Validator<GetCrawlJobsStatusesParameters> {
        @Override
        public List<String> validate(final GetCrawlJobsStatusesParameters params) {
            return params == null ? missing("getCrawlJobsStatusesParameters") : new ArrayList<>();
        }
    }

    public static class GetIndexDataModelParametersValidator implements com.exalead.eco.Validator<GetIndexDataModelParameters> {
        @Override
        public List<String> validate(final GetIndexDataModelParameters params) {
            return params == null ? missing("getIndexDataModelParameters") : new ArrayList<>();
        }
    }

    public static class GetRegisteredCrawlConfigurationParametersValidator
            implements com.exalead.eco.Validator<GetRegisteredCrawlConfigurationParameters> {
        @Override
        public List<String> validate(final GetRegisteredCrawlConfigurationParameters params) {
            return params == null ? missing("getRegisteredCrawlConfigurationParameters")
                    : new Checks().require("activity", params.getActivity()).errors;
        }
    }

    public static class GetTenantStatusParametersValidator implements com.exalead.eco.Validator<GetTenantStatusParameters> {
        @Override
        public List<String> validate(final GetTenantStatusParameters params) {
            return params == null ? missing("getTenantStatusParameters")
                    : new Checks().require("activity", params.getActivity()).errors;
        }
    }

    public static class IsCrawlJobDoneParametersValidator implements com.exalead.eco.Validator<IsCrawlJobDoneParameters> {
        @Override
        public List<String> validate(final IsCrawlJobDoneParameters params) {
            return params == null ? missing("isCrawlJobDoneParameters")
                    : new Checks().require("crawlJobId", params.getCrawlJobId()).errors;
        }
    }

    public static class MonitorCrawlParametersValidator implements com.exalead.eco.Validator<MonitorCrawlParameters> {
        @Override
        public List<String> validate(final MonitorCrawlParameters params) {
            return params == null ? missing("monitorCrawlParameters")
                    : new Checks().require("crawlJobId", params.getCrawlJobId()).errors;
        }
    }

    public static class MoveCrawlResourcesParametersValidator implements com.exalead.eco.Validator<MoveCrawlResourcesParameters> {
        @Override
        public List<String> validate(final MoveCrawlResourcesParameters params) {
            return params == null ? missing("moveCrawlResourcesParameters")
                    : new Checks().require("sourceActivity", params.getSourceActivity())
                            .require("destActivity", params.getDestActivity()).errors;
        }
    }

    public static class PingParametersValidator implements com.exalead.eco.Validator<PingParameters> {
        @Override
        public List<String> validate(final PingParameters params) {
            return params == null ? missing("pingParameters") : new ArrayList<>();
        }
    }

    public static class RegisterOrUpdateCrawlConfigurationParametersValidator
            implements com.exalead.eco.Validator<RegisterOrUpdateCrawlConfigurationParameters> {
        @Override
        public List<String> validate(final RegisterOrUpdateCrawlConfigurationParameters params) {
            if (params == null) {
                return missing("registerOrUpdateCrawlConfigurationParameters");
            }
            final Checks checks = new Checks().require("activity", params.getActivity())
                    .require("crawlConfiguration", params.getCrawlConfiguration());
            if (params.getCrawlConfiguration() != null) {
                checks.require("crawlConfiguration.crawlEndPointConfiguration",
                        params.getCrawlConfiguration().getCrawlEndPointConfiguration());
            }
            return checks.errors;
        }
    }

    public static class StartCrawlParametersValidator implements com.exalead.eco.Validator<StartCrawlParameters> {
        @Override
        public List<String> validate(final StartCrawlParameters params) {
            return params == null ? missing("startCrawlParameters")
                    : new Checks().require("activity", params.getActivity()).require("crawlStrategy", params.getCrawlStrategy()).errors;
        }
    }

    public static class StartMonitoredCrawlParametersValidator implements com.exalead.eco.Validator<StartMonitoredCrawlParameters> {
        @Override
        public List<String> validate(final StartMonitoredCrawlParameters params) {
            return params == null ? missing("startMonitoredCrawlParameters")
                    : new Checks().require("activity", params.getActivity()).require("crawlStrategy", params.getCrawlStrategy())
                            .require("maxMonitorIntervalInMilli", params.getMaxMonitorIntervalInMilli()).errors;
        }
    }

    public static class StopCrawlParametersValidator implements com.exalead.eco.Validator<StopCrawlParameters> {
        @Override
        public List<String> validate(final StopCrawlParameters params) {
            return params == null ? missing("stopCrawlParameters")
                    : new Checks().require("crawlJobId", params.getCrawlJobId()).errors;
        }
    }

    public static class UnregisterCrawlConfigurationParametersValidator
            implements com.exalead.eco.Validator<UnregisterCrawlConfigurationParameters> {
        @Override
        public List<String> validate(final UnregisterCrawlConfigurationParameters params) {
            return params == null ? missing("unregisterCrawlConfigurationParameters")
                    : new Checks().require("activity", params.getActivity()).errors;
        }
    }

    private static List<String> missing(final String name) {
        return new Checks().require(name, null).errors;
    }

    private static final class Checks {

        private final List<String> errors = new ArrayList<>();

        Checks require(final String name, final Object value) {
            if (value == null || (value instanceof String string && string.isEmpty())) {
                errors.add("'" + name + "' is required");
            }
            return this;
        }
    }
}
