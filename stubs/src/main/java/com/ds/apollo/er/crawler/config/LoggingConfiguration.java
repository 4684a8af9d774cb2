// Stand-in for the ER crawler configuration v1 model (ER crawler jar): the crawler's logger levels.
package com.ds.apollo.er.crawler.config;

import java.util.List;

public class LoggingConfiguration {

    private Long lastModificationTimeInEpochMilli;
    private List<LoggerConfiguration> loggers;

    public LoggingConfiguration withLastModificationTimeInEpochMilli(final Long lastModificationTimeInEpochMilli) {
        this.lastModificationTimeInEpochMilli = lastModificationTimeInEpochMilli;
        return this;
    }

    public LoggingConfiguration withLoggers(final List<LoggerConfiguration> loggers) {
        this.loggers = loggers;
        return this;
    }

    public Long getLastModificationTimeInEpochMilli() {
        return lastModificationTimeInEpochMilli;
    }

    public List<LoggerConfiguration> getLoggers() {
        return loggers;
    }
}
