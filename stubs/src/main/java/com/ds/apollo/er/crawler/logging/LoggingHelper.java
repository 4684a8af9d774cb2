// Stand-in for the ER crawler logging helper: sets logback logger levels and the rolling log file of the log dir.
package com.ds.apollo.er.crawler.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import com.ds.apollo.er.crawler.ERCrawlerConstants;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingHelper.class);
    private static final String ROLLING_FILE_APPENDER_NAME = "ER_CRAWLER_ROLLING_FILE";
    // The loggers that the former configuration set.
    private static final Set<String> CONFIGURED_LOGGERS = new HashSet<>();

    public static synchronized void configureLoggers(final Path logDirPath, final Map<String, String> levelPerLogger,
            final Set<ERCrawlerConstants.Logging.Appender> appenders) {
        final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // A logger that the former configuration set and this one leaves out inherits its level again (the root logger keeps its own).
        CONFIGURED_LOGGERS.stream().filter(name -> !levelPerLogger.containsKey(name) && !Logger.ROOT_LOGGER_NAME.equalsIgnoreCase(name))
                .forEach(name -> context.getLogger(name).setLevel(null));
        CONFIGURED_LOGGERS.clear();
        CONFIGURED_LOGGERS.addAll(levelPerLogger.keySet());
        levelPerLogger.forEach((name, level) -> context.getLogger(name).setLevel(Level.toLevel(level)));
        if (appenders.contains(ERCrawlerConstants.Logging.Appender.ROLLING_FILE)) {
            attachRollingFileAppender(context, logDirPath.toAbsolutePath());
        }
    }

    // Added once to the root logger, and moved when the log dir changes.
    private static void attachRollingFileAppender(final LoggerContext context, final Path logDirPath) {
        final ch.qos.logback.classic.Logger root = context.getLogger(Logger.ROOT_LOGGER_NAME);
        final String logFile = logDirPath.resolve("er-crawler.log").toString();
        final var existing = (RollingFileAppender<ILoggingEvent>) root.getAppender(ROLLING_FILE_APPENDER_NAME);
        if (existing != null) {
            if (logFile.equals(existing.getFile())) {
                return;
            }
            root.detachAppender(existing);
            existing.stop();
        }
        final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        encoder.start();
        final RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
        appender.setContext(context);
        appender.setName(ROLLING_FILE_APPENDER_NAME);
        appender.setFile(logFile);
        appender.setEncoder(encoder);
        final TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<>();
        policy.setContext(context);
        policy.setParent(appender);
        policy.setFileNamePattern(logDirPath.resolve("er-crawler.%d{yyyy-MM-dd}.log").toString());
        policy.start();
        appender.setRollingPolicy(policy);
        appender.start();
        root.addAppender(appender);
        LOGGER.info("Logging to rolling file [file='{}']", logFile);
    }

    private LoggingHelper() {
    }
}
