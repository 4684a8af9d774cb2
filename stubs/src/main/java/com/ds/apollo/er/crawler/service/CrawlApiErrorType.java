// Stand-in for the ER crawl API v1 (ER crawler service jar): kinds of CrawlApiError.
package com.ds.apollo.er.crawler.service;

public enum CrawlApiErrorType {
    INTERNAL, TENANT_NOT_REGISTERED, UNKNOWN_CRAWL_JOB
}
