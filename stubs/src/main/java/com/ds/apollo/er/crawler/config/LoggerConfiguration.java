// Stand-in for the ER crawler configuration v1 model (ER crawler jar): level of one named logger.
package com.ds.apollo.er.crawler.config;

public class LoggerConfiguration {

    private String name;
    private LogLevel level;

    public LoggerConfiguration withName(final String name) {
        this.name = name;
        return this;
    }

    public LoggerConfiguration withLevel(final LogLevel level) {
        this.level = level;
        return this;
    }

    public String getName() {
        return name;
    }

    public LogLevel getLevel() {
        return level;
    }
}
