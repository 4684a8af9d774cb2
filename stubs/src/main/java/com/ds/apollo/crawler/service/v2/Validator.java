// Stand-in for the generic crawl API v2 validators: one per parameters class, "'<field>' is required" per missing field.
package com.ds.apollo.crawler.service.v2;

import java.util.List;

public class Validator {

    private Validator() {
    }

    public static class DeleteCrawlResourcesParametersValidator implements com.exalead.eco.Validator<DeleteCrawlResourcesParameters> {
        @Override
        public List<String> validate(final DeleteCrawlResourcesParameters params) {
            return params == null ? Checks.missing("deleteCrawlResourcesParameters")
                    : new Checks().require("activity", params.getActivity()).errors;
        }
    }

    public static class GetCrawlJobStatusParametersValidator implements com.exalead.eco.Validator<GetCrawlJobStatusParameters> {
        @Override
        public List<String> validate(final GetCrawlJobStatusParameters params) {
            return params == null ? Checks.missing("getCrawlJobStatusParameters")
                    : new Checks().require("crawlJobId", params.getCrawlJobId()).errors;
        }
    }

    public static class GetCrawlJobsStatusesParametersValidator implements com.exalead.eco.Validator<GetCrawlJobsStatusesParameters> {
        @Override
        public List<String> validate(final GetCrawlJobsStatusesParameters params) {
            return new Checks().require("getCrawlJobsStatusesParameters", params).errors;
        }
    }

    public static class GetIndexDataModelParametersValidator implements com.exalead.eco.Validator<GetIndexDataModelParameters> {
        @Override
        public List<String> validate(final GetIndexDataModelParameters params) {
            return new Checks().require("getIndexDataModelParameters", params).errors;
        }
    }

    public static class GetRegisteredCrawlConfigurationParametersValidator
            implements com.exalead.eco.Validator<GetRegisteredCrawlConfigurationParameters> {
        @Override
        public List<String> validate(final GetRegisteredCrawlConfigurationParameters params) {
            return params == null ? Checks.missing("getRegisteredCrawlConfigurationParameters")
                    : new Checks().require("activity", params.getActivity()).errors;
        }
    }

    public static class GetTenantStatusParametersValidator implements com.exalead.eco.Validator<GetTenantStatusParameters> {
        @Override
        public List<String> validate(final GetTenantStatusParameters params) {
            return params == null ? Checks.missing("getTenantStatusParameters")
                    : new Checks().require("activity", params.getActivity()).errors;
        }
    }

    public static class IsCrawlJobDoneParametersValidator implements com.exalead.eco.Validator<IsCrawlJobDoneParameters> {
        @Override
        public List<String> validate(final IsCrawlJobDoneParameters params) {
            return params == null ? Checks.missing("isCrawlJobDoneParameters")
                    : new Checks().require("crawlJobId", params.getCrawlJobId()).errors;
        }
    }

    public static class MonitorCrawlParametersValidator implements com.exalead.eco.Validator<MonitorCrawlParameters> {
        @Override
        public List<String> validate(final MonitorCrawlParameters params) {
            return params == null ? Checks.missing("monitorCrawlParameters")
                    : new Checks().require("crawlJobId", params.getCrawlJobId()).errors;
        }
    }

    public static class MoveCrawlResourcesParametersValidator implements com.exalead.eco.Validator<MoveCrawlResourcesParameters> {
        @Override
        public List<String> validate(final MoveCrawlResourcesParameters params) {
            return params == null ? Checks.missing("moveCrawlResourcesParameters")
                    : new Checks().require("sourceActivity", params.getSourceActivity())
                            .require("destActivity", params.getDestActivity()).errors;
        }
    }

    public static class PingParametersValidator implements com.exalead.eco.Validator<PingParameters> {
        @Override
        public List<String> validate(final PingParameters params) {
            return new Checks().require("pingParameters", params).errors;
        }
    }

    public static class RegisterOrUpdateCrawlConfigurationParametersValidator
            implements com.exalead.eco.Validator<RegisterOrUpdateCrawlConfigurationParameters> {
        @Override
        public List<String> validate(final RegisterOrUpdateCrawlConfigurationParameters params) {
            if (params == null) {
                return Checks.missing("registerOrUpdateCrawlConfigurationParameters");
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
            return params == null ? Checks.missing("startCrawlParameters")
                    : new Checks().require("activity", params.getActivity()).require("crawlStrategy", params.getCrawlStrategy()).errors;
        }
    }

    public static class StartMonitoredCrawlParametersValidator implements com.exalead.eco.Validator<StartMonitoredCrawlParameters> {
        @Override
        public List<String> validate(final StartMonitoredCrawlParameters params) {
            return params == null ? Checks.missing("startMonitoredCrawlParameters")
                    : new Checks().require("activity", params.getActivity()).require("crawlStrategy", params.getCrawlStrategy())
                            .require("maxMonitorIntervalInMilli", params.getMaxMonitorIntervalInMilli()).errors;
        }
    }

    public static class StopCrawlParametersValidator implements com.exalead.eco.Validator<StopCrawlParameters> {
        @Override
        public List<String> validate(final StopCrawlParameters params) {
            return params == null ? Checks.missing("stopCrawlParameters")
                    : new Checks().require("crawlJobId", params.getCrawlJobId()).errors;
        }
    }

    public static class UnregisterCrawlConfigurationParametersValidator
            implements com.exalead.eco.Validator<UnregisterCrawlConfigurationParameters> {
        @Override
        public List<String> validate(final UnregisterCrawlConfigurationParameters params) {
            return params == null ? Checks.missing("unregisterCrawlConfigurationParameters")
                    : new Checks().require("activity", params.getActivity()).errors;
        }
    }
}
