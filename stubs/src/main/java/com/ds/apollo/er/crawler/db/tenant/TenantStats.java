// Stand-in for the crawler engine: the count of crawlable items per type (RecordKind name) of a tenant.
package com.ds.apollo.er.crawler.db.tenant;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

public class TenantStats {

    private final Map<String, Long> countPerType;

    public TenantStats(final Map<String, Long> countPerType) {
        this.countPerType = new TreeMap<>(countPerType);
    }

    public Set<String> getCrawlableItemCountTypes() {
        return this.countPerType.keySet();
    }

    public long getCrawlableItemCount(final String type) {
        final Long count = this.countPerType.get(type);
        if (count == null) {
            throw new NoSuchElementException("No crawlable item count [type='" + type + "']");
        }
        return count;
    }
}
