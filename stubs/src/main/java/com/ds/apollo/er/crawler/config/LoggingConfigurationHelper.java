// Stand-in for the ER crawler library: turns a logging configuration into a level name per logger name.
package com.ds.apollo.er.crawler.config;

import com.ds.apollo.er.crawler.config.v2.LoggerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class LoggingConfigurationHelper {

    public static Map<String, String> createLevelPerLoggerMap(final LoggingConfiguration configuration) {
        Objects.requireNonNull(configuration, "configuration");
        final Map<String, String> levelPerLogger = new LinkedHashMap<>();
        if (configuration.getLoggers() != null) {
            for (final LoggerConfiguration logger : configuration.getLoggers()) {
                if (logger != null && logger.getName() != null && logger.getLevel() != null) {
                    levelPerLogger.put(logger.getName(), logger.getLevel().name());
                }
            }
        }
        return levelPerLogger;
    }

    private LoggingConfigurationHelper() {
    }
}
