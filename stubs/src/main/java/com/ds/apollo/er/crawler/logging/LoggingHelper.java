// Stand-in for the ER crawler logging helper: sets logback logger levels and the rolling log file of the log dir.
package com.ds.apollo.er.crawler.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import com.ds.apollo.er.crawler.ERCrawlerConstants;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingHelper.class);
    private static final String ROLLING_FILE_APPENDER_NAME = "ER_CRAWLER_ROLLING_FILE";
    private static final String LOG_FILE_NAME = "er-crawler.log";
    private static final Set<String> CONFIGURED_LOGGERS = new HashSet<>();
    private static final String LOG_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";

    public static synchronized void configureLoggers(final Path logDirPath, final Map<String, String> levelPerLogger,
            final Set<ERCrawlerConstants.Logging.Appender> appenders) {
        Objects.requireNonNull(logDirPath, "logDirPath");
        Objects.requireNonNull(levelPerLogger, "levelPerLogger");
        Objects.requireNonNull(appenders, "appenders");
        try {
            Files.createDirectories(logDirPath);
        } catch (final IOException e) {
            throw new UncheckedIOException("Cannot create log directory '" + logDirPath.toAbsolutePath() + "'", e);
        }
        final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // A logger that the former configuration set and this one leaves out inherits its level again
        CONFIGURED_LOGGERS.stream().filter(name -> !levelPerLogger.containsKey(name) && !Logger.ROOT_LOGGER_NAME.equalsIgnoreCase(name))
                .forEach(name -> context.getLogger(name).setLevel(null));
        CONFIGURED_LOGGERS.clear();
        CONFIGURED_LOGGERS.addAll(levelPerLogger.keySet());
        for (final Map.Entry<String, String> entry : levelPerLogger.entrySet()) {
            final ch.qos.logback.classic.Logger logger = context.getLogger(entry.getKey());
            final Level level = entry.getValue() == null ? null : Level.toLevel(entry.getValue().trim(), null);
            if (level == null && (entry.getValue() != null || Logger.ROOT_LOGGER_NAME.equalsIgnoreCase(logger.getName()))) {
                LOGGER.warn("Ignored logger level [logger='{}', level='{}']", entry.getKey(), entry.getValue());
                continue;
            }
            logger.setLevel(level);
            LOGGER.debug("Set logger level [logger='{}', level='{}']", entry.getKey(), level);
        }
        if (appenders.contains(ERCrawlerConstants.Logging.Appender.ROLLING_FILE)) {
            attachRollingFileAppender(context, logDirPath);
        }
    }

    private static void attachRollingFileAppender(final LoggerContext context, final Path logDirPath) {
        final ch.qos.logback.classic.Logger root = context.getLogger(Logger.ROOT_LOGGER_NAME);
        final String logFile = logDirPath.resolve(LOG_FILE_NAME).toAbsolutePath().toString();
        final Appender<ILoggingEvent> existing = root.getAppender(ROLLING_FILE_APPENDER_NAME);
        if (existing instanceof RollingFileAppender && logFile.equals(((RollingFileAppender<ILoggingEvent>) existing).getFile())) {
            return;
        }
        if (existing != null) {
            root.detachAppender(existing);
            existing.stop();
        }
        final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern(LOG_PATTERN);
        encoder.start();
        final RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
        appender.setContext(context);
        appender.setName(ROLLING_FILE_APPENDER_NAME);
        appender.setFile(logFile);
        appender.setEncoder(encoder);
        final TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<>();
        policy.setContext(context);
        policy.setParent(appender);
        policy.setFileNamePattern(logDirPath.toAbsolutePath().resolve("er-crawler.%d{yyyy-MM-dd}.log").toString());
        policy.setMaxHistory(30);
        policy.start();
        appender.setRollingPolicy(policy);
        appender.start();
        root.addAppender(appender);
        LOGGER.info("Logging to rolling file [file='{}']", logFile);
    }

    private LoggingHelper() {
    }
}
