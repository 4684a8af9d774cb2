// Stand-in for the ER crawler configuration v1 model (ER crawler jar): validators of the v1 configuration arguments.
package com.ds.apollo.er.crawler.config;

import java.util.ArrayList;
import java.util.List;

public final class Validator {

    public static class CrawlerConfigurationValidator implements com.exalead.eco.Validator<CrawlerConfiguration> {

        @Override
        public List<String> validate(final CrawlerConfiguration object) {
            final List<String> errors = new ArrayList<>();
            if (object == null) {
                errors.add("'crawlerConfiguration' is required");
            }
            return errors;
        }
    }

    public static class LoggingConfigurationValidator implements com.exalead.eco.Validator<LoggingConfiguration> {

        @Override
        public List<String> validate(final LoggingConfiguration object) {
            final List<String> errors = new ArrayList<>();
            if (object == null) {
                errors.add("'loggingConfiguration' is required");
                return errors;
            }
            if (object.getLoggers() == null) {
                errors.add("'loggers' is required");
                return errors;
            }
            int i = 0;
            for (final LoggerConfiguration logger : object.getLoggers()) {
                final String name = "loggers[" + i++ + "]";
                if (logger == null) {
                    errors.add("'" + name + "' is required");
                    continue;
                }
                if (logger.getName() == null || logger.getName().isEmpty()) {
                    errors.add("'" + name + ".name' is required");
                }
                if (logger.getLevel() == null) {
                    errors.add("'" + name + ".level' is required");
                }
            }
            return errors;
        }
    }

    private Validator() {
    }
}
