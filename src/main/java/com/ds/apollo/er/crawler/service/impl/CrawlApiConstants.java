package com.ds.apollo.er.crawler.service.impl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CrawlApiConstants {

  /** The crawl API paths that should not use Short Session Timeout. */
  public static final Set<String> CRAWL_API_PATHS_WITHOUT_SHORT_SESSION_TIMEOUT;

  /**
   * 180 seconds, i.e. 3 minutes of allowed inactivity per request session.
   */
  public static final int REQUEST_SESSION_MAX_INACTIVE_INTERVAL_IN_SECONDS = 180;
  
  static {
    // Entries are exact paths with a leading slash; the set is read-only after class
    // initialization.
    final Set<String> paths = new HashSet<String>();
    paths.add("/getCrossTenantIndexDataModel");
    paths.add("/getTenantIndexDataModel");
    paths.add("/getIndexDataModel");
    paths.add("/stopCrawl");
    CRAWL_API_PATHS_WITHOUT_SHORT_SESSION_TIMEOUT = Collections.unmodifiableSet(paths);
  }
  
  private CrawlApiConstants() {
      // nothing to do
  }
}
