package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.er.crawler.db.tenant.TenantStats;

/**
 * Tenant Stats Provider Interface.
 */
public interface ITenantStatsProvider {

  /**
   * Return the Tenant Statistics for the tenant/activity pair.
   *
   * @param tenant the tenant name
   * @param activity the activity name
   * @return the tenant statistics
   */
  public TenantStats getTenantStats(String tenant, String activity);

}
