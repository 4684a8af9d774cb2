// Stand-in for the generic crawl API v2 model: comparison of a date-time filter (LESS_THEN_OR_EQUAL spelled as in the API).
package com.ds.apollo.crawler.service.v2;

public enum ComparisonOperator {
    EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THEN_OR_EQUAL, NOT_EQUAL
}
