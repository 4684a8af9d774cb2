// Stand-in for the crawler engine: the crawl status of a tenant for an activity.
package com.ds.apollo.er.crawler;

public interface ITenantStatus {

    String getTenant();

    String getActivity();

    boolean isActive();

    boolean isRegistered();

    boolean isCrawlInitialized();

    long getCrawlableEventCount();
}
