/*
 * Runtime exception that records the tenant name for which no crawl configuration was found and
 * includes it in its message.
 */
package com.ds.apollo.er.crawler.service.impl.v2;

import java.util.Objects;

import javax.annotation.Nonnull;

public class UnknownTenantCrawlConfigurationException extends RuntimeException {
  private static final long serialVersionUID = 1L;
  @Nonnull private final String tenant;

  public UnknownTenantCrawlConfigurationException(String tenantName) {
    super("Unknown tenant crawl configuration [tenant='" + tenantName + "']");
    // The message is built before the null check because super must come first, so a null name
    // fails with NullPointerException instead of producing this exception.
    this.tenant = Objects.requireNonNull(tenantName, "tenant");
  }

  public String getTenant() {
    return this.tenant;
  }
}
