// Stand-in for the generic crawl API v2 model: status of an ER maintenance crawl.
package com.ds.apollo.crawler.service.v2;

public class ERMaintenanceCrawlStatus extends CrawlStatus {
}
