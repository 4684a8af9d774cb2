// Stand-in for the crawler engine: a date-time filter of a crawl, evaluated on the records' modification time.
package com.ds.apollo.er.crawler.job;

public record MqlDateTimeFilter(String dateTimeSelectable, long timeInEpochMilli, ComparisonOperator comparisonOperator) {

    public enum ComparisonOperator {
        EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, NOT_EQUAL
    }

    // The selectable ('modified', 'owner.modified'...) is not evaluated: every filter compares the record's modification time.
    public boolean accept(final long modificationTimeInEpochMilli) {
        final int comparison = Long.compare(modificationTimeInEpochMilli, timeInEpochMilli);
        return switch (comparisonOperator) {
            case EQUAL -> comparison == 0;
            case GREATER_THAN -> comparison > 0;
            case GREATER_THAN_OR_EQUAL -> comparison >= 0;
            case LESS_THAN -> comparison < 0;
            case LESS_THAN_OR_EQUAL -> comparison <= 0;
            case NOT_EQUAL -> comparison != 0;
        };
    }
}
