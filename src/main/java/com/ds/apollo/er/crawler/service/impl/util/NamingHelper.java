/*
 * Static regex checks that must match the whole string: "abc_1" passes both checks, while "abc-1"
 * passes only the activity check, since only that pattern allows dashes.
 */
package com.ds.apollo.er.crawler.service.impl.util;

import java.util.regex.Pattern;

public class NamingHelper {

	private static final Pattern TENANT_PATTERN = Pattern.compile("[a-zA-Z0-9_]{1,40}");

	private static final Pattern ACTIVITY_PATTERN = Pattern.compile("[a-zA-Z0-9_-]{1,249}");

	public static boolean isTenantNameValid(final String tenantName) {
		return TENANT_PATTERN.matcher(tenantName).matches();
	}

	public static boolean isActivityNameValid(final String activityName) {
		return ACTIVITY_PATTERN.matcher(activityName).matches();
	}

	private NamingHelper() {
		;
	}

}
