// Stand-in for the ER crawl API v1 (ER crawler service jar): comparison of a crawl query date-time filter (LESS_THEN_OR_EQUAL sic).
package com.ds.apollo.er.crawler.service;

public enum ComparisonOperator {
    EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THEN_OR_EQUAL, NOT_EQUAL
}
