// Stand-in for the crawler engine: the filters of a crawl job (record kinds, and date-time filters per kind).
package com.ds.apollo.er.crawler.job;

import com.ds.apollo.er.crawler.data.RecordKind;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// recordKinds: those of the record kind filters, or every kind when there is none.
public record CrawlFilters(Set<RecordKind> recordKinds, Map<RecordKind, List<MqlDateTimeFilter>> dateTimeFilters) {

    public static class Builder {

        private final Set<RecordKind> recordKinds = EnumSet.noneOf(RecordKind.class);
        private final Map<RecordKind, List<MqlDateTimeFilter>> dateTimeFilters = new EnumMap<>(RecordKind.class);

        public Builder withRecordKindFilter(final RecordKind recordKind) {
            recordKinds.add(recordKind);
            return this;
        }

        public Builder withMqlDateTimeFilter(final RecordKind recordKind, final MqlDateTimeFilter filter) {
            dateTimeFilters.computeIfAbsent(recordKind, kind -> new ArrayList<>()).add(filter);
            return this;
        }

        // MQL where clauses are not evaluated by this stand-in.
        public Builder withMqlWhereClause(final RecordKind recordKind, final String mqlWhereClause) {
            return this;
        }

        public CrawlFilters build() {
            return new CrawlFilters(recordKinds.isEmpty() ? EnumSet.allOf(RecordKind.class) : recordKinds, dateTimeFilters);
        }
    }

    // The records that the filters accept, a list per record kind.
    public List<List<TenantDatabaseContext.Record>> byKind(final List<TenantDatabaseContext.Record> records) {
        return recordKinds.stream().map(kind -> records.stream().filter(record -> record.kind() == kind
                && dateTimeFilters.getOrDefault(kind, List.of()).stream().allMatch(filter -> filter.accept(record.modificationTimeInEpochMilli())))
                .toList()).toList();
    }
}
