// Stand-in for the crawler engine: thrown when a tenant is not registered for an activity.
package com.ds.apollo.er.crawler;

public class TenantNotRegisteredException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TenantNotRegisteredException(final String tenant, final String activity) {
        super("Tenant not registered [tenant='" + tenant + "', activity='" + activity + "']");
    }
}
