// Stand-in for the ER crawler configuration v1 model (ER crawler jar): validators of the v1 configuration arguments.
package com.ds.apollo.er.crawler.config;

import java.util.List;

public final class Validator {

    public static class CrawlerConfigurationValidator implements com.exalead.eco.Validator<CrawlerConfiguration> {

        @Override
        public List<String> validate(final CrawlerConfiguration object) {
            return new Checks().require("crawlerConfiguration", object).errors;
        }
    }

    public static class LoggingConfigurationValidator implements com.exalead.eco.Validator<LoggingConfiguration> {

        @Override
        public List<String> validate(final LoggingConfiguration object) {
            if (object == null) {
                return Checks.missing("loggingConfiguration");
            }
            final Checks checks = new Checks().require("loggers", object.getLoggers());
            return checks.requireEach("loggers", object.getLoggers(),
                    (name, logger) -> checks.require(name + "name", logger.getName()).require(name + "level", logger.getLevel())).errors;
        }
    }

    private Validator() {
    }
}
