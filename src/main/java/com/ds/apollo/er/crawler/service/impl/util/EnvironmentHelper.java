/*
 * Resolves a setting by name, first from the process environment and, when that is unset or empty,
 * from the global tenant's database record; callers get null if the database lookup fails.
 */
package com.ds.apollo.er.crawler.service.impl.util;

import com.ds.apollo.er.crawler.ERCrawlerConstants;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContextFactory;

import java.io.IOException;

import matrix.util.MatrixException;

import org.slf4j.Logger;

public class EnvironmentHelper {

	private EnvironmentHelper() {
		;
	}

	/**
	 * An empty environment value counts as unset, so it still triggers the database lookup. The
	 * tenant context is opened for each call and closed by try-with-resources.
	 */
	public static final String loadVariable(final Logger logger, final TenantDatabaseContextFactory tenantDatabaseContextFactory, final String environmentVariableName) {
		String ret = System.getenv(environmentVariableName);
		if (ret == null || ret.isEmpty()) {
			try (final TenantDatabaseContext tdc = tenantDatabaseContextFactory.makeContext(ERCrawlerConstants.GLOBAL_TENANT)) {
				ret = tdc.getStringEnvironmentVariable(environmentVariableName);
			} catch (final IOException | MatrixException e) {
				logger.warn("Failed to load '{}' value from DB: '{}'", environmentVariableName, e.getMessage(), e);
				return null;
			}
		}

		logger.info("Loaded environment variable '{}': value is '{}'", environmentVariableName, ret);
		return ret;
	}

}
