// Stand-in for the ER crawl API v1 (ER crawler service jar): status of the maintenance crawl of one tenant.
package com.ds.apollo.er.crawler.service;

public class MaintenanceCrawlStatus extends CrawlStatus {
}
