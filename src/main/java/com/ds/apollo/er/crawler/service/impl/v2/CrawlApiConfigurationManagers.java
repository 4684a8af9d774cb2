package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.config.CrawlerConfigurations;
import com.ds.apollo.er.crawler.config.LoggingConfigurations;
import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import com.ds.apollo.er.crawler.service.impl.BaseThreedSpaceCrawlerEnvironment;

/**
 * This class provides helper methods to create tenant crawl configuration manager instances.
 */
public class CrawlApiConfigurationManagers {

  /**
   * Private constructor so the class cannot be instantiated.
   */
  private CrawlApiConfigurationManagers() {
  }

  /**
   * Create a default {@link CrawlApiConfigurationManager} instance.
   * 
   * @param crawlerEnvInstance
   *            the crawler environment. It must not be {@code null}.
   * @return a default {@link CrawlApiConfigurationManager} instance. It never returns {@code null}.
   */
  public static final CrawlApiConfigurationManager newDefaultCrawlApiConfigurationManager(ICrawlerEnvironment crawlerEnvInstance) {
    LoggingConfiguration loggingConfiguration = LoggingConfigurations.newDefaultLoggingConfiguration();

    /*
     * The default crawler configuration depends on the crawler environment.
     */
    CrawlerConfiguration crawlerConfiguration;

    // The instanceof check also matches subclasses of BaseThreedSpaceCrawlerEnvironment. Any other
    // environment gets the default crawler configuration.
    if (crawlerEnvInstance instanceof BaseThreedSpaceCrawlerEnvironment) {
      crawlerConfiguration = CrawlerConfigurations.new3DSpaceCrawlerConfiguration();
    } else {
      crawlerConfiguration = CrawlerConfigurations.newDefaultCrawlerConfiguration();
    }

    // The constructor creates the directory if it is missing and throws RuntimeException if that
    // fails.
    return new CrawlApiConfigurationManager(crawlerEnvInstance.getConfigDirPath(), crawlerConfiguration, loggingConfiguration);
  }
}
