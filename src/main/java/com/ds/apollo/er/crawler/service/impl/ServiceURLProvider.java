/*
 * Resolves the URL of a named service for a tenant, optionally with a path appended. An
 * environment variable built from a fixed prefix, the tenant and the service name takes
 * precedence. Otherwise the registry client is queried, and the first service of the first
 * returned platform is used. Every failure surfaces as an unchecked RuntimeException.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.dassault_systemes.registry.client.PlatformDTO;
import com.dassault_systemes.registry.client.PlatformsDTO;
import com.dassault_systemes.registry.client.RegistryClient;
import com.dassault_systemes.registry.client.RegistryClientException;
import com.dassault_systemes.registry.client.ServiceDTO;
import com.ds.apollo.er.crawler.util.Strings;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class ServiceURLProvider {
	private static final String ENV_VAR_FORCE_SERVICE_URL_PREFIX = "ER_CRAWLER_FORCE_SERVICE_URL_";

	// --- BEGIN Static utility methods -----------------------------------------------------
	public static final URL get(@Nonnull String tenant, @Nonnull String serviceName) {
		// The shorter overloads pass null for the path and the registry client, so they only
		// succeed when the override variable is set.
		return get(tenant, serviceName, null, null);
	}

	public static final URL get(
			@Nonnull String tenant, 
			@Nonnull String serviceName, 
			@Nullable String servicePath) {
		return get(tenant, serviceName, servicePath, null);
	}

	public static final URL get(
			@Nonnull String tenant, 
			@Nonnull String serviceName, 
			@Nullable String servicePath, 
			@Nullable RegistryClient registryClient) {

		Strings.requireNotNullOrEmpty(tenant, "tenant");
		Strings.requireNotNullOrEmpty("serviceName", serviceName);

		// For tenant 'T1' and service 'svc' this reads ER_CRAWLER_FORCE_SERVICE_URL_T1_svc; the
		// tenant keeps its case here, unlike in the registry query below.
		String urlFromEnv = System.getenv(ENV_VAR_FORCE_SERVICE_URL_PREFIX + tenant + "_" + serviceName);
		if (null != urlFromEnv && !urlFromEnv.isEmpty()) {
			try {
				return new URL(urlFromEnv + (null != servicePath ? (servicePath.startsWith("/") ? "" : "/") + servicePath : ""));
			} catch (MalformedURLException mfEx) {
				throw new RuntimeException("Malformed URL: " + urlFromEnv + " (" + ENV_VAR_FORCE_SERVICE_URL_PREFIX + tenant + "_" + serviceName + ")");
			}
		}

		// An unset or empty override falls through to the registry, which is then required.
		if (null == registryClient) {
			throw new RuntimeException("can't resolve service URL, no registry client available [serviceName='" + serviceName + "', tenant='" + tenant + "']");
		}

		PlatformsDTO platforms = null;
		try {
			// The registry is queried with the tenant converted to upper case.
			platforms = registryClient.getServicesByPlatformNoAuth(
					tenant.toUpperCase(),
					serviceName);
		} catch (RegistryClientException ex) {
			throw new RuntimeException(
					"An error happened while fetching platforms from registry client: '" + ex.getMessage() + "' [registryClientUrl='" + registryClient.getUrl() + "', tenant='" + tenant + "', serviceName='" + serviceName + "']",
					ex);
		}

		//TODO: add priority mechanism when multiple platforms are returned
        //TODO: add multiple services mechanism
		if (platforms.getPlatforms().isEmpty() || platforms.getPlatforms().get(0).getServices().isEmpty()) {
			throw new RuntimeException("No service found in registry [registryClientUrl='" + registryClient.getUrl() + "', tenant='" + tenant + "', serviceName='" + serviceName + "']");
		}
		// Only the first platform and its first service are used; any others returned are ignored.
		ServiceDTO service = platforms.getPlatforms().get(0).getServices().get(0);
		String baseServiceUrl = service.getUrl();
		try {
			StringBuilder serviceUrlAsStrBuilder = new StringBuilder();
			serviceUrlAsStrBuilder.append(baseServiceUrl);
			// Same joining rule as for the override URL, applied here to the registry's base URL.
			if (null != servicePath) {
				if( !servicePath.startsWith("/") ) {
					serviceUrlAsStrBuilder.append("/");
				}
				serviceUrlAsStrBuilder.append(servicePath);
			}
			return new URL(serviceUrlAsStrBuilder.toString());
		} catch (MalformedURLException mfEx) {
			throw new RuntimeException(
					"Malformed URL: '" + mfEx.getMessage() + "' [baseServiceUrl='" + baseServiceUrl + "', servicePath='" + servicePath + "']",
					mfEx);
		}
	}
	// --- END Static utility methods -------------------------------------------------------

	private ServiceURLProvider() { }
}
