// Stand-in for the ENOVIA database access: caches one tenant context per tenant for its owner thread, closed together.
package com.ds.apollo.er.crawler.db.tenant;

import com.ds.apollo.er.crawler.util.Strings;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import matrix.util.MatrixException;

public class TenantDatabaseContextsTLCache implements Closeable {

    private final TenantDatabaseContextFactory factory;
    private final Map<String, TenantDatabaseContext> contextPerTenant = new HashMap<>();

    public TenantDatabaseContextsTLCache(final TenantDatabaseContextFactory factory) {
        this.factory = Objects.requireNonNull(factory, "factory");
    }

    public synchronized TenantDatabaseContext getTenantDatabaseContext(final String tenant) {
        Strings.requireNotNullOrEmpty(tenant, "tenant");
        TenantDatabaseContext context = this.contextPerTenant.get(tenant);
        if (context == null) {
            try {
                context = this.factory.makeContext(tenant);
            }
            catch (final MatrixException exc) {
                throw new IllegalStateException(exc.getMessage(), exc);
            }
            this.contextPerTenant.put(tenant, context);
        }
        return context;
    }

    @Override
    public synchronized void close() throws IOException {
        for (final TenantDatabaseContext context : this.contextPerTenant.values()) {
            context.close();
        }
        this.contextPerTenant.clear();
    }
}
