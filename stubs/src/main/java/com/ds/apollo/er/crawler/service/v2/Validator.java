// Stand-in for the ER maintenance API v2 validators: "'<field>' is required" per missing field.
package com.ds.apollo.er.crawler.service.v2;

import com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfigurationList;
import java.util.List;

public class Validator {

    private Validator() {
    }

    public static class TenantCrawlConfigurationListValidator implements com.exalead.eco.Validator<TenantCrawlConfigurationList> {
        @Override
        public List<String> validate(final TenantCrawlConfigurationList list) {
            if (list == null) {
                return Checks.missing("tenantCrawlConfigurationList");
            }
            final Checks checks = new Checks().require("configurations", list.getConfigurations());
            return checks.requireEach("configurations", list.getConfigurations(), (name, configuration) -> {
                checks.require(name + "tenant", configuration.getTenant())
                        .require(name + "activity", configuration.getActivity())
                        .require(name + "crawlConfiguration", configuration.getCrawlConfiguration());
                if (configuration.getCrawlConfiguration() != null) {
                    checks.require(name + "crawlConfiguration.crawlEndPointConfiguration",
                            configuration.getCrawlConfiguration().getCrawlEndPointConfiguration());
                }
            }).errors;
        }
    }

    public static class GetCrawlerConfigurationParametersValidator implements com.exalead.eco.Validator<GetCrawlerConfigurationParameters> {
        @Override
        public List<String> validate(final GetCrawlerConfigurationParameters params) {
            return new Checks().require("getCrawlerConfigurationParameters", params).errors;
        }
    }

    public static class GetLoggingConfigurationParametersValidator implements com.exalead.eco.Validator<GetLoggingConfigurationParameters> {
        @Override
        public List<String> validate(final GetLoggingConfigurationParameters params) {
            return new Checks().require("getLoggingConfigurationParameters", params).errors;
        }
    }

    public static class SetCrawlerConfigurationParametersValidator implements com.exalead.eco.Validator<SetCrawlerConfigurationParameters> {
        @Override
        public List<String> validate(final SetCrawlerConfigurationParameters params) {
            return params == null ? Checks.missing("setCrawlerConfigurationParameters") : new Checks().require("config", params.getConfig()).errors;
        }
    }

    public static class SetLoggingConfigurationParametersValidator implements com.exalead.eco.Validator<SetLoggingConfigurationParameters> {
        @Override
        public List<String> validate(final SetLoggingConfigurationParameters params) {
            if (params == null) {
                return Checks.missing("setLoggingConfigurationParameters");
            }
            final Checks checks = new Checks().require("config", params.getConfig());
            return params.getConfig() == null ? checks.errors
                    : checks.requireEach("config.loggers", params.getConfig().getLoggers(),
                            (name, logger) -> checks.require(name + "name", logger.getName()).require(name + "level", logger.getLevel())).errors;
        }
    }

    public static class GetCrawlerStatusParametersValidator implements com.exalead.eco.Validator<GetCrawlerStatusParameters> {
        @Override
        public List<String> validate(final GetCrawlerStatusParameters params) {
            return new Checks().require("getCrawlerStatusParameters", params).errors;
        }
    }

    public static class GetDianosticZipFileParametersValidator implements com.exalead.eco.Validator<GetDianosticZipFileParameters> {
        @Override
        public List<String> validate(final GetDianosticZipFileParameters params) {
            return new Checks().require("getDianosticZipFileParameters", params).errors;
        }
    }

    public static class GetStackTracesParametersValidator implements com.exalead.eco.Validator<GetStackTracesParameters> {
        @Override
        public List<String> validate(final GetStackTracesParameters params) {
            return new Checks().require("getStackTracesParameters", params).errors;
        }
    }
}
