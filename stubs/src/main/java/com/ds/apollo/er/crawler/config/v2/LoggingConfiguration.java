// Stand-in for the ER crawler configuration model v2: the logging configuration (logger levels) of the crawler.
package com.ds.apollo.er.crawler.config.v2;

import java.util.ArrayList;
import java.util.List;

public class LoggingConfiguration {

    private Long lastModificationTimeInEpochMilli;
    private List<LoggerConfiguration> loggers = new ArrayList<>();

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
