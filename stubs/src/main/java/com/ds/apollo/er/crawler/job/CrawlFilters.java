// Stand-in for the crawler engine: the filters of a crawl job (record kinds, date-time filters and MQL where clauses per kind).
package com.ds.apollo.er.crawler.job;

import com.ds.apollo.er.crawler.data.RecordKind;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;
import com.ds.apollo.er.crawler.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class CrawlFilters {

    public static class Builder {

        private final Set<RecordKind> recordKinds = EnumSet.noneOf(RecordKind.class);

        private final Map<RecordKind, List<MqlDateTimeFilter>> dateTimeFilters = new EnumMap<>(RecordKind.class);

        private final Map<RecordKind, List<String>> mqlWhereClauses = new EnumMap<>(RecordKind.class);

        public Builder() {
        }

        public Builder withRecordKindFilter(final RecordKind recordKind) {
            this.recordKinds.add(Objects.requireNonNull(recordKind, "recordKind"));
            return this;
        }

        public Builder withMqlDateTimeFilter(final RecordKind recordKind, final MqlDateTimeFilter filter) {
            this.dateTimeFilters.computeIfAbsent(Objects.requireNonNull(recordKind, "recordKind"), k -> new ArrayList<>())
                    .add(Objects.requireNonNull(filter, "filter"));
            return this;
        }

        public Builder withMqlWhereClause(final RecordKind recordKind, final String mqlWhereClause) {
            this.mqlWhereClauses.computeIfAbsent(Objects.requireNonNull(recordKind, "recordKind"), k -> new ArrayList<>())
                    .add(Strings.requireNotNullOrEmpty(mqlWhereClause, "mqlWhereClause"));
            return this;
        }

        public CrawlFilters build() {
            return new CrawlFilters(this);
        }
    }

    private final Set<RecordKind> recordKinds;

    private final Map<RecordKind, List<MqlDateTimeFilter>> dateTimeFilters;

    private final Map<RecordKind, List<String>> mqlWhereClauses;

    private CrawlFilters(final Builder builder) {
        this.recordKinds = builder.recordKinds.isEmpty() ? EnumSet.allOf(RecordKind.class) : EnumSet.copyOf(builder.recordKinds);
        this.dateTimeFilters = new EnumMap<>(RecordKind.class);
        builder.dateTimeFilters.forEach((kind, filters) -> this.dateTimeFilters.put(kind, List.copyOf(filters)));
        this.mqlWhereClauses = new EnumMap<>(RecordKind.class);
        builder.mqlWhereClauses.forEach((kind, clauses) -> this.mqlWhereClauses.put(kind, List.copyOf(clauses)));
    }

    // The kinds crawled: those of the record kind filters, or every kind when there is none.
    public Set<RecordKind> getRecordKinds() {
        return Collections.unmodifiableSet(this.recordKinds);
    }

    // MQL where clauses are kept but not evaluated by this stand-in.
    public Map<RecordKind, List<String>> getMqlWhereClauses() {
        return Collections.unmodifiableMap(this.mqlWhereClauses);
    }

    public boolean accept(final TenantDatabaseContext.Record record) {
        if (!this.recordKinds.contains(record.kind())) {
            return false;
        }
        for (final MqlDateTimeFilter filter : this.dateTimeFilters.getOrDefault(record.kind(), List.of())) {
            if (!filter.accept(record.modificationTimeInEpochMilli())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "CrawlFilters[recordKinds=" + this.recordKinds + ", dateTimeFilters=" + this.dateTimeFilters + ", mqlWhereClauses="
                + this.mqlWhereClauses + "]";
    }
}
