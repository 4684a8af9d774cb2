// Stand-in for the crawler engine: the status of the crawler and of its crawl jobs.
package com.ds.apollo.er.crawler;

import com.ds.apollo.er.crawler.job.status.CrawlJobStatus;

import java.util.List;

public interface ICrawlerStatus {

    long getStartTimeInEpochMilli();

    List<CrawlJobStatus> getCrawlJobsStatuses();

    List<CrawlJobStatus> getCrawlJobsStatuses(String tenant);

    CrawlJobStatus getCrawlJobStatus(String crawlJobId);
}
