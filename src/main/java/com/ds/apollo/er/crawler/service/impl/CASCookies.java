/*
 * Immutable holder that ties a tenant to its passport URL and the CAS cookies obtained for it;
 * CloseableSGIManagerClient loads the cookies into its HTTP cookie store and later uses the URL
 * and cookies to log out.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.crawler.utils.Strings;

import java.net.URL;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.apache.http.cookie.Cookie;

class CASCookies {

    @Nonnull
    private final String tenant;

    @Nonnull
    private final URL passportUrlForTenant;


    @Nonnull
    private final List<Cookie> cookies;

    /**
     * The tenant must be non-empty and the other two non-null; the cookie list is kept by
     * reference, so later changes to it show through getCookies.
     */
    public CASCookies(final String tenant,
                      final URL passportUrlForTenant,
                      final List<Cookie> cookies) {
        this.tenant = Strings.requireNotNullOrEmpty(tenant, "tenant");
        this.passportUrlForTenant = Objects.requireNonNull(passportUrlForTenant, "passportUrlForTenant");
        this.cookies = Objects.requireNonNull(cookies, "cookies");
    }

    public String getTenant() {
        return this.tenant;
    }

    public URL getPassportUrlForTenant() {
        return this.passportUrlForTenant;
    }

    public List<Cookie> getCookies() {
        return this.cookies;
    }

}
