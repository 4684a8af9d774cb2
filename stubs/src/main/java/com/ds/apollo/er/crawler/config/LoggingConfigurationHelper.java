// Stand-in for the ER crawler library: turns a logging configuration into a level name per logger name.
package com.ds.apollo.er.crawler.config;

import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LoggingConfigurationHelper {

    // The API validators make sure that each logger has a name and a level.
    public static Map<String, String> createLevelPerLoggerMap(final LoggingConfiguration configuration) {
        final Map<String, String> levelPerLogger = new LinkedHashMap<>();
        if (configuration.getLoggers() != null) {
            configuration.getLoggers().forEach(logger -> levelPerLogger.put(logger.getName(), logger.getLevel().name()));
        }
        return levelPerLogger;
    }

    private LoggingConfigurationHelper() {
    }
}
