/*
 * Turns a crawl strategy into a call that starts a monitored crawl, with one visit method per
 * strategy type, each calling a startMonitored method of ICrawler and returning its String result.
 * It mirrors CrawlStrategyLauncher argument for argument, except that every call also passes
 * maxMonitorIntervalInMilli. The tenant, activity, interval, factory and the inherited
 * extraParameters are fixed at construction. Filters go through the inherited
 * transformCrawlFilters.
 */
package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.crawler.service.v2.ERInitialCrawlStrategy;
import com.ds.apollo.crawler.service.v2.ERMaintenanceCrawlStrategy;
import com.ds.apollo.crawler.service.v2.IncrementalCrawlStrategy;
import com.ds.apollo.crawler.service.v2.InitialCrawlStrategy;
import com.ds.apollo.crawler.service.v2.MaintenanceCrawlStrategy;
import com.ds.apollo.er.crawler.ICrawler;
import com.ds.apollo.er.crawler.util.Strings;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Class that triggers a specific type of <b>monitored</b> crawl.<br>
 * There is a specific implementation for each type of monitored crawl.
 * 
 */
class MonitoredCrawlStrategyLauncher extends AbstractCrawlStrategyLauncher {

  @Nonnull
  private final ICrawler crawler;
  @Nonnull
  private final String tenant;
  @Nonnull
  private final String activity;
  @Nonnull
  private final CrawlEndPointFactory crawlEndPointFactory;
  /**
   * Never validated, so zero or a negative value is accepted and passed unchanged to every
   * monitored start call.
   */
  private final long maxMonitorIntervalInMilli;

  public MonitoredCrawlStrategyLauncher(ICrawler crawler, String tenantName, String activityName,
      long maxMonitorIntervalInMilli, CrawlEndPointFactory crawlEndPointFactory,
      Map<String, String> extraParameters) {
    super(extraParameters);
    // Only the interval is left unchecked; a null crawler or factory, or a null or empty tenant or
    // activity, fails here.
    this.crawler = Objects.requireNonNull(crawler, "crawler");
    this.tenant = Strings.requireNotNullOrEmpty(tenantName, "tenant");
    this.activity = Strings.requireNotNullOrEmpty(activityName, "activity");
    this.maxMonitorIntervalInMilli = maxMonitorIntervalInMilli;
    this.crawlEndPointFactory = Objects.requireNonNull(crawlEndPointFactory, "crawlEndPointFactory");
  }

  @Override
  public String visitIncrementalCrawlStrategy(IncrementalCrawlStrategy crawlStrategy) {
    // An incremental crawl reads nothing from the strategy; only the fixed fields and the interval
    // are passed.
    return this.crawler.startMonitoredIncrementalCrawl(this.tenant, this.activity,
        this.maxMonitorIntervalInMilli, this.extraParameters);
  }

  @Override
  public String visitInitialCrawlStrategy(InitialCrawlStrategy crawlStrategy) {
    return this.crawler.startMonitoredInitialCrawl(crawlStrategy.isReset(), this.tenant,
        this.activity, this.maxMonitorIntervalInMilli, this.extraParameters);
  }

  @Override
  public String visitMaintenanceCrawlStrategy(MaintenanceCrawlStrategy crawlStrategy) {
    // As in the unmonitored launcher, a plain maintenance crawl passes false for the flag that the
    // ER variant takes from isClearEventMonitor.
    return this.crawler.startMonitoredMaintenanceCrawl(
        transformCrawlFilters(crawlStrategy.getFilters()), this.tenant, this.activity, false,
        this.maxMonitorIntervalInMilli, this.extraParameters);
  }

  @Override
  public String visitERInitialCrawlStrategy(ERInitialCrawlStrategy erCrawlStrategy) {
    // The ER initial crawl adds converted filters to the reset flag, then passes the same tenant,
    // activity, interval and extra parameters.
    return this.crawler.startMonitoredInitialCrawl(erCrawlStrategy.isReset(),
        transformCrawlFilters(erCrawlStrategy.getFilters()), this.tenant, this.activity,
        this.maxMonitorIntervalInMilli, this.extraParameters);
  }

  @Override
  public String visitERMaintenanceCrawlStrategy(ERMaintenanceCrawlStrategy erCrawlStrategy) {
    // With an end-point configuration, the crawler gets a function that makes each end point
    // through crawlEndPointFactory from the crawler id, the end point, the tenant and the
    // strategy's configuration, read on each call. Without one, the overload that takes no factory
    // function is used.
    if (erCrawlStrategy.getCrawlEndPointConfiguration() != null) {
      return this.crawler.startMonitoredMaintenanceCrawl(endPoint ->
        this.crawlEndPointFactory.make(this.crawler.getId(), endPoint, tenant,
            erCrawlStrategy.getCrawlEndPointConfiguration()),
          transformCrawlFilters(erCrawlStrategy.getFilters()),
          this.tenant, this.activity,
          erCrawlStrategy.isClearEventMonitor(),
          this.maxMonitorIntervalInMilli,
          this.extraParameters);
    } else {
      return this.crawler.startMonitoredMaintenanceCrawl(
        transformCrawlFilters(erCrawlStrategy.getFilters()), this.tenant, this.activity,
        erCrawlStrategy.isClearEventMonitor(), this.maxMonitorIntervalInMilli,
        this.extraParameters);
    }
  }
}
