// Stand-in for the crawler engine: a date-time filter of a crawl, evaluated on the records' modification time.
package com.ds.apollo.er.crawler.job;

import com.ds.apollo.er.crawler.util.Strings;

import java.util.Objects;

public final class MqlDateTimeFilter {

    public enum ComparisonOperator {
        EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, NOT_EQUAL;

        boolean test(final long value, final long reference) {
            return switch (this) {
                case EQUAL -> value == reference;
                case GREATER_THAN -> value > reference;
                case GREATER_THAN_OR_EQUAL -> value >= reference;
                case LESS_THAN -> value < reference;
                case LESS_THAN_OR_EQUAL -> value <= reference;
                case NOT_EQUAL -> value != reference;
            };
        }
    }

    private final String dateTimeSelectable;

    private final long timeInEpochMilli;

    private final ComparisonOperator comparisonOperator;

    public MqlDateTimeFilter(final String dateTimeSelectable, final long timeInEpochMilli, final ComparisonOperator comparisonOperator) {
        this.dateTimeSelectable = Strings.requireNotNullOrEmpty(dateTimeSelectable, "dateTimeSelectable");
        this.timeInEpochMilli = timeInEpochMilli;
        this.comparisonOperator = Objects.requireNonNull(comparisonOperator, "comparisonOperator");
    }

    // The selectable ('modified', 'owner.modified'...) is not evaluated: every filter compares the record's modification time.
    public boolean accept(final long modificationTimeInEpochMilli) {
        return this.comparisonOperator.test(modificationTimeInEpochMilli, this.timeInEpochMilli);
    }

    @Override
    public String toString() {
        return this.dateTimeSelectable + " " + this.comparisonOperator + " " + this.timeInEpochMilli;
    }
}
