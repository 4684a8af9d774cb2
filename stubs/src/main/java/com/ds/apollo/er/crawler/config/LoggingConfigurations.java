// Stand-in for the ER crawler library: the default logging configuration.
package com.ds.apollo.er.crawler.config;

import com.ds.apollo.er.crawler.config.v2.LogLevel;
import com.ds.apollo.er.crawler.config.v2.LoggerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;

import java.util.ArrayList;
import java.util.List;

public final class LoggingConfigurations {

    public static LoggingConfiguration newDefaultLoggingConfiguration() {
        final List<LoggerConfiguration> loggers = new ArrayList<>();
        loggers.add(new LoggerConfiguration().withName("com.ds.apollo").withLevel(LogLevel.INFO));
        return new LoggingConfiguration().withLoggers(loggers);
    }

    private LoggingConfigurations() {
    }
}
