// Stand-in for the ER crawler configuration v1 model (ER crawler jar): level of a logger.
package com.ds.apollo.er.crawler.config;

public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR
}
