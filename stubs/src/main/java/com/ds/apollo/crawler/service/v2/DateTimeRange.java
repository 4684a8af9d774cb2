// Stand-in for the generic crawl API v2 model: a time range, each bound optional.
package com.ds.apollo.crawler.service.v2;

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
