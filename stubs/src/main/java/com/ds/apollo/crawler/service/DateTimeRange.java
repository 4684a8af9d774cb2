// Stand-in for the generic crawl API v1 (apollo crawler service jar): a time range, either bound optional.
package com.ds.apollo.crawler.service;

public class DateTimeRange {

    private Long startTimeInEpochMilli;
    private Long endTimeInEpochMilli;

    public Long getStartTimeInEpochMilli() {
        return startTimeInEpochMilli;
    }

    public Long getEndTimeInEpochMilli() {
        return endTimeInEpochMilli;
    }
}
