// Stand-in for the ER maintenance API v2 validators: "'<field>' is required" per missing field.
package com.ds.apollo.er.crawler.service.v2;

import com.ds.apollo.er.crawler.config.v2.LoggerConfiguration;
import com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfiguration;
import com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfigurationList;
import java.util.ArrayList;
import java.util.List;

public class Validator {

    private Validator() {
    }

    public static class TenantCrawlConfigurationListValidator implements com.exalead.eco.Validator<TenantCrawlConfigurationList> {
        @Override
        public List<String> validate(final TenantCrawlConfigurationList list) {
            if (list == null) {
                return missing("tenantCrawlConfigurationList");
            }
            final Checks checks = new Checks().require("configurations", list.getConfigurations());
            if (list.getConfigurations() != null) {
                int index = 0;
                for (final TenantCrawlConfiguration configuration : list.getConfigurations()) {
                    final String name = "configurations[" + index++ + "]";
                    checks.require(name, configuration);
                    if (configuration != null) {
                        checks.require(name + ".tenant", configuration.getTenant())
                                .require(name + ".activity", configuration.getActivity())
                                .require(name + ".crawlConfiguration", configuration.getCrawlConfiguration());
                        if (configuration.getCrawlConfiguration() != null) {
                            checks.require(name + ".crawlConfiguration.crawlEndPointConfiguration",
                                    configuration.getCrawlConfiguration().getCrawlEndPointConfiguration());
                        }
                    }
                }
            }
            return checks.errors;
        }
    }

    public static class GetCrawlerConfigurationParametersValidator implements com.exalead.eco.Validator<GetCrawlerConfigurationParameters> {
        @Override
        public List<String> validate(final GetCrawlerConfigurationParameters params) {
            return params == null ? missing("getCrawlerConfigurationParameters") : new ArrayList<>();
        }
    }

    public static class GetLoggingConfigurationParametersValidator implements com.exalead.eco.Validator<GetLoggingConfigurationParameters> {
        @Override
        public List<String> validate(final GetLoggingConfigurationParameters params) {
            return params == null ? missing("getLoggingConfigurationParameters") : new ArrayList<>();
        }
    }

    public static class SetCrawlerConfigurationParametersValidator implements com.exalead.eco.Validator<SetCrawlerConfigurationParameters> {
        @Override
        public List<String> validate(final SetCrawlerConfigurationParameters params) {
            return params == null ? missing("setCrawlerConfigurationParameters") : new Checks().require("config", params.getConfig()).errors;
        }
    }

    public static class SetLoggingConfigurationParametersValidator implements com.exalead.eco.Validator<SetLoggingConfigurationParameters> {
        @Override
        public List<String> validate(final SetLoggingConfigurationParameters params) {
            if (params == null) {
                return missing("setLoggingConfigurationParameters");
            }
            final Checks checks = new Checks().require("config", params.getConfig());
            if (params.getConfig() != null && params.getConfig().getLoggers() != null) {
                int index = 0;
                for (final LoggerConfiguration logger : params.getConfig().getLoggers()) {
                    final String name = "config.loggers[" + index++ + "]";
                    checks.require(name, logger);
                    if (logger != null) {
                        checks.require(name + ".name", logger.getName()).require(name + ".level", logger.getLevel());
                    }
                }
            }
            return checks.errors;
        }
    }

    public static class GetCrawlerStatusParametersValidator implements com.exalead.eco.Validator<GetCrawlerStatusParameters> {
        @Override
        public List<String> validate(final GetCrawlerStatusParameters params) {
            return params == null ? missing("getCrawlerStatusParameters") : new ArrayList<>();
        }
    }

    public static class GetDianosticZipFileParametersValidator implements com.exalead.eco.Validator<GetDianosticZipFileParameters> {
        @Override
        public List<String> validate(final GetDianosticZipFileParameters params) {
            if (params == null) {
                return missing("getDianosticZipFileParameters");
            }
            final List<String> errors = new ArrayList<>();
            if (params.getMaxLogsDays() < 0) {
                errors.add("'maxLogsDays' must not be negative");
            }
            if (params.getMaxLogsSizeInMB() < 0) {
                errors.add("'maxLogsSizeInMB' must not be negative");
            }
            return errors;
        }
    }

    public static class GetStackTracesParametersValidator implements com.exalead.eco.Validator<GetStackTracesParameters> {
        @Override
        public List<String> validate(final GetStackTracesParameters params) {
            return params == null ? missing("getStackTracesParameters") : new ArrayList<>();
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
