// Stand-in for the generic crawl API v2 model: a date-time comparison restricting the records of one kind.
package com.ds.apollo.crawler.service.v2;

public class ERCrawlQueryDateTimeFilter {

    private ERCrawlableType type;
    private ComparisonOperator comparisonOperator;
    private String dateTimeSelectable;
    private Long timeInEpochMilli;

    public ERCrawlQueryDateTimeFilter withType(final ERCrawlableType type) {
        this.type = type;
        return this;
    }

    public ERCrawlQueryDateTimeFilter withComparisonOperator(final ComparisonOperator comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
        return this;
    }

    public ERCrawlQueryDateTimeFilter withDateTimeSelectable(final String dateTimeSelectable) {
        this.dateTimeSelectable = dateTimeSelectable;
        return this;
    }

    public ERCrawlQueryDateTimeFilter withTimeInEpochMilli(final Long timeInEpochMilli) {
        this.timeInEpochMilli = timeInEpochMilli;
        return this;
    }

    public ERCrawlableType getType() {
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
