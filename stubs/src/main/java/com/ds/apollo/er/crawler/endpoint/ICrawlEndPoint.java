// Stand-in for the crawler engine: where a crawl sends the records it reads.
package com.ds.apollo.er.crawler.endpoint;

import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;

public interface ICrawlEndPoint extends AutoCloseable {

    void send(TenantDatabaseContext.Record record);

    @Override
    default void close() {
    }
}
