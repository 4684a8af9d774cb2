// Stand-in for the ER crawl API v1 (ER crawler service jar): keeps the items of a type whose date-time selectable compares to a time.
package com.ds.apollo.er.crawler.service;

import com.ds.apollo.er.crawler.config.CrawlableType;

public class CrawlQueryDateTimeFilter {

    private CrawlableType type;
    private ComparisonOperator comparisonOperator;
    private String dateTimeSelectable;
    private Long timeInEpochMilli;

    public CrawlQueryDateTimeFilter withType(final CrawlableType type) {
        this.type = type;
        return this;
    }

    public CrawlQueryDateTimeFilter withComparisonOperator(final ComparisonOperator comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
        return this;
    }

    public CrawlQueryDateTimeFilter withDateTimeSelectable(final String dateTimeSelectable) {
        this.dateTimeSelectable = dateTimeSelectable;
        return this;
    }

    public CrawlQueryDateTimeFilter withTimeInEpochMilli(final Long timeInEpochMilli) {
        this.timeInEpochMilli = timeInEpochMilli;
        return this;
    }

    public CrawlableType getType() {
        return type;
    }

    public ComparisonOperator getComparisonOperator() {
        return comparisonOperator;
    }

    public String getDateTimeSelectable() {
        return dateTimeSelectable;
    }

    public Long getTimeInEpochMilli() {
        return timeInEpochMilli;
    }
}
