// Stand-in for the generic crawl API v1 (apollo crawler service jar): kinds of CrawlApiError.
package com.ds.apollo.crawler.service;

public enum CrawlApiErrorType {
    INTERNAL, TENANT_NOT_REGISTERED, UNKNOWN_CRAWL_JOB
}
