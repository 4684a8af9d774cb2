// Stand-in for the ER crawler configuration model v2: level of a logger.
package com.ds.apollo.er.crawler.config.v2;

public enum LogLevel {
    DEBUG, ERROR, INFO, TRACE, WARN
}
