// Stand-in for the ER crawler configuration model v2: the level of one logger.
package com.ds.apollo.er.crawler.config.v2;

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
