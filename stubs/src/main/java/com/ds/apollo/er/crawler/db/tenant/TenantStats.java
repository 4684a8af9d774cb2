// Stand-in for the crawler engine: the count of crawlable items per type (RecordKind name) of a tenant.
package com.ds.apollo.er.crawler.db.tenant;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class TenantStats {

    private final Map<String, Long> countPerType;

    public TenantStats(final Map<String, Long> countPerType) {
        this.countPerType = Collections.unmodifiableMap(new TreeMap<>(Objects.requireNonNull(countPerType, "countPerType")));
    }

    public Set<String> getCrawlableItemCountTypes() {
        return this.countPerType.keySet();
    }

    public long getCrawlableItemCount(final String type) {
        final Long count = this.countPerType.get(Objects.requireNonNull(type, "type"));
        if (count == null) {
            throw new NoSuchElementException("No crawlable item count [type='" + type + "']");
        }
        return count;
    }
}
