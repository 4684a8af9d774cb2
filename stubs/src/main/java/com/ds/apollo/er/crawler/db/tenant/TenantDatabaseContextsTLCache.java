// Stand-in for the ENOVIA database access: caches one tenant context per tenant for its owner thread, closed together.
package com.ds.apollo.er.crawler.db.tenant;

import com.ds.apollo.er.crawler.util.Strings;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import matrix.util.MatrixException;

public class TenantDatabaseContextsTLCache implements Closeable {

    private final TenantDatabaseContextFactory factory;
    private final Map<String, TenantDatabaseContext> contextPerTenant = new LinkedHashMap<>();

    public TenantDatabaseContextsTLCache(final TenantDatabaseContextFactory factory) {
        this.factory = Objects.requireNonNull(factory, "factory");
    }

    public synchronized TenantDatabaseContext getTenantDatabaseContext(final String tenant) {
        Strings.requireNotNullOrEmpty(tenant, "tenant");
        TenantDatabaseContext context = this.contextPerTenant.get(tenant);
        if (context == null) {
            try {
                context = this.factory.makeContext(tenant);
            } catch (final MatrixException e) {
                throw new IllegalStateException("Failed to make tenant database context [tenant='" + tenant + "']: " + e.getMessage(), e);
            }
            this.contextPerTenant.put(tenant, context);
        }
        return context;
    }

    @Override
    public synchronized void close() throws IOException {
        IOException failure = null;
        for (final TenantDatabaseContext context : this.contextPerTenant.values()) {
            try {
                context.close();
            } catch (final IOException e) {
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        this.contextPerTenant.clear();
        if (failure != null) {
            throw failure;
        }
    }
}
