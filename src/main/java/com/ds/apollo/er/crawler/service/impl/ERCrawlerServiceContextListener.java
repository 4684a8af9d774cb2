/*
 * Sets up and tears down the crawler services for the web application. At startup it creates the
 * environment and loads the crawl API configuration. It then configures loggers to write rolling
 * files in the environment's log directory and stores a CrawlServices object in a servlet context
 * attribute, first wrapping a 3DSpace environment in ThreedSpaceCrawlerEnvironment. At shutdown it
 * removes each known attribute and closes those that are Closeable. The attribute callbacks only
 * log attribute names at debug level.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.er.crawler.ERCrawlerConstants;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.config.LoggingConfigurationHelper;
import com.ds.apollo.er.crawler.logging.LoggingHelper;
import com.ds.apollo.er.crawler.service.impl.util.ServletHelper;
import com.ds.apollo.er.crawler.service.impl.v2.CrawlApiConfigurationManager;
import com.ds.apollo.er.crawler.service.impl.v2.CrawlApiConfigurationManagers;
import com.ds.apollo.er.crawler.service.impl.v2.CrawlServices;
import com.ds.apollo.er.crawler.util.TextArts;

import java.io.Closeable;
import java.util.EnumSet;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebListener
public class ERCrawlerServiceContextListener implements ServletContextListener, ServletContextAttributeListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ERCrawlerServiceContextListener.class);

    @Override
    public void contextInitialized(final ServletContextEvent ctxEvt) {
        final ServletContext servletContext = ctxEvt.getServletContext();

        try {
            // Any exception from here on is logged and swallowed, so a failed start leaves the
            // CRAWL_SERVICES attribute unset instead of stopping the application.
            final ICrawlerEnvironment environment = CrawlerEnvironments.newDefaultCrawlerEnvironment(servletContext);

            final CrawlApiConfigurationManager crawlApiConfigurationManager = CrawlApiConfigurationManagers.newDefaultCrawlApiConfigurationManager(environment);
            // Logging is set up from the configuration manager, with a rolling file appender under
            // the environment's log directory, before the first info messages below are written.
            LoggingHelper.configureLoggers(
                    environment.getLogDirPath(),
                    LoggingConfigurationHelper.createLevelPerLoggerMap(crawlApiConfigurationManager.getLoggingConfiguration()),
                    EnumSet.of(ERCrawlerConstants.Logging.Appender.ROLLING_FILE));

            LOGGER.info("{}{}Initializing...", TextArts.generateArt("\u26a1 INIT", 64), System.lineSeparator());
            LOGGER.info("{}", ServletHelper.getServletContextDebugString(servletContext));

            // Only the environment built without a crawl configuration has this type; it is
            // wrapped before being handed to CrawlServices, while the other environments are
            // passed as they are.
            if (environment instanceof BaseThreedSpaceCrawlerEnvironment) {
                final ICrawlerEnvironment threedSpaceCrawlerEnvironment = new ThreedSpaceCrawlerEnvironment((BaseThreedSpaceCrawlerEnvironment)environment);

                final CrawlServices crawlServices = new CrawlServices(threedSpaceCrawlerEnvironment, crawlApiConfigurationManager);

                servletContext.setAttribute(ERCrawlerServiceConstants.ServletContextAttribute.CRAWL_SERVICES.getId(), crawlServices);

            } else {
                final CrawlServices crawlServices = new CrawlServices(environment, crawlApiConfigurationManager);
                servletContext.setAttribute(ERCrawlerServiceConstants.ServletContextAttribute.CRAWL_SERVICES.getId(), crawlServices);
            }

            LOGGER.info("Initialized");
        } catch (final Exception e) {
            LOGGER.error("An error happened while initializing ER Crawler services context: {}", e.getMessage(), e);
        }
    }

    @Override
    public void contextDestroyed(final ServletContextEvent ctxEvt) {
        LOGGER.info("Destroying...");
        final ServletContext servletContext = ctxEvt.getServletContext();

        try {
            // Reads each value before removing it so it can still be closed; removal also fires
            // attributeRemoved, and an exception from one close ends the loop for any later
            // attributes.
            for (final ERCrawlerServiceConstants.ServletContextAttribute servletContextAttribute : ERCrawlerServiceConstants.ServletContextAttribute.values()) {
                final Object attributeValue = servletContext.getAttribute(servletContextAttribute.getId());
                servletContext.removeAttribute(servletContextAttribute.getId());
                if (attributeValue instanceof Closeable) {
                    ((Closeable)attributeValue).close();
                }
            }
        } catch (final Exception e) {
            LOGGER.error("An error happened while destroying ER Crawler services context: {}", e.getMessage(), e);
        }

        LOGGER.info("Destroyed");
    }

    @Override
    public void attributeAdded(final ServletContextAttributeEvent acaEvt) {
        LOGGER.debug("Added attribute '{}'", acaEvt.getName());
    }

    @Override
    public void attributeRemoved(final ServletContextAttributeEvent acaEvt) {
        LOGGER.debug("Remove attribute '{}'", acaEvt.getName());
    }

    @Override
    public void attributeReplaced(final ServletContextAttributeEvent acaEvt) {
        LOGGER.debug("Replaced attribute '{}'", acaEvt.getName());
    }
}
