/*
 * Shared servlet plumbing for the crawl API: it fetches the crawl services stored in the servlet
 * context, derives the tenant from the request host in cloud mode, rejects cloud requests lacking
 * a CAS session for an allowed service user, shortens session timeouts for most paths, and formats
 * startup and context details for logs. The request filter and the public CAS check share one
 * lowercase name set built once in the static block, so name matching ignores case.
 */
package com.ds.apollo.er.crawler.service.impl.util;

import com.ds.apollo.er.crawler.ERCrawlerConstants;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.service.impl.CrawlApiConstants;
import com.ds.apollo.er.crawler.service.impl.ERCrawlerServiceConstants;
import com.ds.apollo.er.crawler.service.impl.v2.CrawlServices;
import com.exalead.eco.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;

public class ServletHelper {

	/**
	 * Stored lowercased and unmodifiable, so lookups must lowercase the principal name before
	 * calling contains.
	 */
	@Nonnull
	private final static Set<String> CAS_SESSION_VALID_SVC_USERS_USING_LOWERCASE;

	@Nonnull
	private final static ObjectMapper ECO_OBJECT_MAPPER;

	static {
		final Set<String> svcUsers = new HashSet<>();
		svcUsers.add("svc_SGI_CloudUser".toLowerCase());
		svcUsers.add("ENOVIA_CLOUD".toLowerCase());
		CAS_SESSION_VALID_SVC_USERS_USING_LOWERCASE = Collections.unmodifiableSet(svcUsers);
		// One mapper instance is shared by every call to filterRequest.
		ECO_OBJECT_MAPPER = new ObjectMapper();
	}

	private ServletHelper() {
		;
	}

	/**
	 * Empty means the attribute is absent; an attribute of any other type throws
	 * IllegalStateException rather than being reported as absent.
	 */
	public static Optional<CrawlServices> getCrawlServices(final ServletContext servletContext) {
		final Object crawlServices = servletContext.getAttribute(ERCrawlerServiceConstants.ServletContextAttribute.CRAWL_SERVICES.getId());
		if (crawlServices != null) {
			if (crawlServices instanceof CrawlServices) {
				return Optional.of((CrawlServices) crawlServices);
			}
			throw new IllegalStateException("Unexpected CrawlServices class: '" + crawlServices.getClass().getName() + "'");
		}

		return Optional.empty();
	}

	/**
	 * In cloud mode the tenant is the upper-cased text before the first dash of X-FORWARDED-HOST,
	 * or of HOST when the forwarded header is missing or empty: header "abc-er" gives "ABC". A
	 * header with no dash, or one starting with a dash, yields empty.
	 */
	public static Optional<String> getTenant(final ICrawlerEnvironment crawlerEnvironment, final HttpServletRequest request) {
		if (!crawlerEnvironment.isCloudEnvironment()) {
			// In nocloud, tenant doesn't matter; we use a default one
			return Optional.of(ERCrawlerConstants.GLOBAL_TENANT);
		}

		String headerValue = request.getHeader("X-FORWARDED-HOST");
		if (headerValue == null || headerValue.isEmpty()) {
			headerValue = request.getHeader("HOST");
		}

		if (headerValue == null || headerValue.isEmpty()) {
			return Optional.empty();
		}

		final int dashIndex = headerValue.indexOf("-");
		if (dashIndex == -1) {
			return Optional.empty();
		}

		final String ret = headerValue.substring(0, dashIndex);
		if (ret.length() > 0) {
			return Optional.of(ret.toUpperCase());
		}

		return Optional.empty();
	}

	/**
	 * True means the response is already written as a 400 with a JSON string body and the caller
	 * must stop; false lets the request proceed. Outside cloud mode nothing is checked.
	 */
	public static boolean filterRequest(final ICrawlerEnvironment env, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		if (env.isCloudEnvironment()) {
			if (!hasValidCASSession(request, CAS_SESSION_VALID_SVC_USERS_USING_LOWERCASE)) {
				// Illegal request

				response.setContentType("application/json");
				response.setCharacterEncoding(StandardCharsets.UTF_8.name());
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				ECO_OBJECT_MAPPER.serialize(response.getWriter(), "Illegal request: invalid CAS session");
				return true;
			}
		}

		return false;
	}

	/**
	 * Paths listed in CRAWL_API_PATHS_WITHOUT_SHORT_SESSION_TIMEOUT keep the container's timeout;
	 * every other path, including a null path info, gets the short interval. getSession() creates
	 * a session if none exists.
	 */
	public final static void configureSessionRequestMaxInactivity(final HttpServletRequest request) {
		boolean applyShortTimeout;

		final String pathInfo = request.getPathInfo();
		applyShortTimeout = pathInfo == null || !CrawlApiConstants.CRAWL_API_PATHS_WITHOUT_SHORT_SESSION_TIMEOUT.contains(pathInfo);

		// From the javadoc: the session timeout interval in seconds
		if (applyShortTimeout) {
			request.getSession().setMaxInactiveInterval(CrawlApiConstants.REQUEST_SESSION_MAX_INACTIVE_INTERVAL_IN_SECONDS);
		}
	}

	/**
	 * Builds a multi-line log message with the servlet name and each init parameter as
	 * key='value'; a null value prints as empty quotes, and the Parameters block is omitted when
	 * there are no parameters.
	 */
	public final static String makeServletInitInfoString(final ServletConfig servletConfig) {
		Objects.requireNonNull(servletConfig, "servletConfig");
		final StringBuilder sb = new StringBuilder();

		sb.append("Initialized");
		sb.append(System.lineSeparator());
		sb.append(" ServletName='");
		sb.append(servletConfig.getServletName());
		sb.append("'");

		final Enumeration<String> paramNames = servletConfig.getInitParameterNames();
		if (paramNames != null && paramNames.hasMoreElements()) {
			sb.append(System.lineSeparator());
			sb.append("Parameters {");

			while (paramNames.hasMoreElements()) {
				final String key = paramNames.nextElement();
				final String value = servletConfig.getInitParameter(key);

				sb.append(System.lineSeparator());
				sb.append("\t");
				sb.append(key);
				sb.append("='");
				if (value != null) {
					sb.append(value);
				}
				sb.append("'");
			}

			sb.append(System.lineSeparator());
			sb.append("}");
		}

		return sb.toString();
	}

	/**
	 * Same layout as makeServletInitInfoString, but for the context: server info, name and path,
	 * then init parameters one tab deeper, all inside "ServletContext { }".
	 */
	public final static String getServletContextDebugString(final ServletContext servletContext) {
		final StringBuilder sb = new StringBuilder();

		sb.append("ServletContext {");

		sb.append(System.lineSeparator());
		sb.append("\tServerInfo='");
		sb.append(servletContext.getServerInfo());
		sb.append("'");

		sb.append(System.lineSeparator());
		sb.append("\tServletContextName='");
		sb.append(servletContext.getServletContextName());
		sb.append("'");

		sb.append(System.lineSeparator());
		sb.append("\tContextPath='");
		sb.append(servletContext.getContextPath());
		sb.append("'");

		final Enumeration<String> paramNames = servletContext.getInitParameterNames();
		if (paramNames != null && paramNames.hasMoreElements()) {
			sb.append(System.lineSeparator());
			sb.append("\tInitParameters {");

			while (paramNames.hasMoreElements()) {
				final String key = paramNames.nextElement();
				final String value = servletContext.getInitParameter(key);

				sb.append(System.lineSeparator());
				sb.append("\t\t");
				sb.append(key);
				sb.append("='");
				if (value != null) {
					sb.append(value);
				}
				sb.append("'");
			}

			sb.append(System.lineSeparator());
			sb.append("\t}");
		}

		sb.append(System.lineSeparator());
		sb.append("}");

		return sb.toString();
	}

	public static boolean hasValidCASSession(final HttpServletRequest request) {
		return hasValidCASSession(request, CAS_SESSION_VALID_SVC_USERS_USING_LOWERCASE);
	}

	/**
	 * getSession(false) keeps the check from creating a session. It reads the assertion stored
	 * under _const_cas_assertion_ and passes only if the principal's name, lowercased, is in the
	 * given set. A missing session, assertion, principal or name gives false.
	 */
	private static boolean hasValidCASSession(final HttpServletRequest request, final Set<String> validSVCUserNames) {
		final HttpSession session = request.getSession(false);
		final Assertion assertion = session != null ? (Assertion) session.getAttribute("_const_cas_assertion_") : null;
		if (assertion != null) {
			final AttributePrincipal p = assertion.getPrincipal();
			return p != null && p.getName() != null && validSVCUserNames.contains(p.getName().toLowerCase());
		} else {
			return false;
		}
	}

}
