/*
 * Holds a service name and security key pair; both must be non-null and non-empty, so a bad value
 * throws when the object is created rather than when it is used, and neither can change
 * afterwards.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.crawler.utils.Strings;

import javax.annotation.Nonnull;

class OnBehalfCredentials {

    @Nonnull
    private final String serviceName;

    @Nonnull
    private final String serviceSecKey;

    public OnBehalfCredentials(final String serviceName,
                               final String serviceSecKey) {
        this.serviceName = Strings.requireNotNullOrEmpty(serviceName, "serviceName");
        this.serviceSecKey = Strings.requireNotNullOrEmpty(serviceSecKey, "serviceSecKey");
    }

    public String getServiceName() {
    	return this.serviceName;
    }

    public String getServiceSecKey() {
    	return serviceSecKey;
    }
    
}
