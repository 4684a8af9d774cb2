// Stand-in for the generic crawl API v1 (apollo crawler service jar): marker type of the v1 crawl API.
package com.ds.apollo.crawler.service;

public interface CrawlApi {
}
