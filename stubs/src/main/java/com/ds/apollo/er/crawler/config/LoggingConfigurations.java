// Stand-in for the ER crawler library: the default logging configuration.
package com.ds.apollo.er.crawler.config;

import com.ds.apollo.er.crawler.config.v2.LogLevel;
import com.ds.apollo.er.crawler.config.v2.LoggerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;

import java.util.List;

public final class LoggingConfigurations {

    public static LoggingConfiguration newDefaultLoggingConfiguration() {
        return new LoggingConfiguration().withLoggers(List.of(new LoggerConfiguration().withName("com.ds.apollo").withLevel(LogLevel.INFO)));
    }

    private LoggingConfigurations() {
    }
}
