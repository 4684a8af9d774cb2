/*
 * Decorates the v1 crawl API so that a failed call is logged at error level and reaches the caller
 * as a CrawlApiErrorException that carries a message, a stack trace and an error type. Each API
 * method passes its arguments unchanged to the wrapped ERCrawlApiImpl inside a try block that
 * catches Throwable. The catch block logs the throwable through the injected logger and hands it
 * to createCrawlApiErrorException. That helper rethrows an Error itself and classifies everything
 * else, so the caller's own throw statement runs only for non-Error failures.
 * getCrawlerEnvironment is the one method without this wrapping.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.TenantNotRegisteredException;
import com.ds.apollo.er.crawler.UnknownCrawlJobException;
import com.ds.apollo.er.crawler.config.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.LoggingConfiguration;
import com.ds.apollo.er.crawler.service.CrawlApi;
import com.ds.apollo.er.crawler.service.CrawlApiError;
import com.ds.apollo.er.crawler.service.CrawlApiErrorException;
import com.ds.apollo.er.crawler.service.CrawlApiErrorType;
import com.ds.apollo.er.crawler.service.CrawlJobStatus;
import com.ds.apollo.er.crawler.service.CrawlStrategy;
import com.ds.apollo.er.crawler.service.CrawlerStatus;
import com.ds.apollo.er.crawler.service.IndexDataModel;
import com.ds.apollo.er.crawler.service.Parameter;
import com.ds.apollo.er.crawler.service.StartCrawlAnswer;
import com.ds.apollo.er.crawler.service.TenantStatus;
import com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration;
import com.ds.apollo.er.crawler.service.config.TenantCrawlConfigurationList;
import com.google.common.base.Throwables;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.slf4j.Logger;

/**
 * <p>
 * Logged version of {@link CrawlApi} that logs every failed api call on the
 * level of <code>ERROR</code>.
 * <p>
 * Except {@link #getCrawlerEnvironment()}, which is passed through as is, an
 * {@link Error} is rethrown unchanged and any other failure is rethrown as a
 * {@link CrawlApiErrorException} whose type is
 * {@link CrawlApiErrorType#INTERNAL} unless the failure is an unknown crawl
 * job or an unregistered tenant.
 * 
 */
class LoggedCrawlApi implements CrawlApi {

	/**
	 * Written to only from the catch blocks: one error entry per failed call, with the throwable
	 * attached. A successful call logs nothing.
	 */
	@Nonnull
	private final Logger logger;

	/**
	 * The wrapped implementation that does the actual work. Together with the logger, this is all
	 * the state the decorator holds, and neither reference changes after construction.
	 */
	@Nonnull
	private final ERCrawlApiImpl decorated;

	/**
	 * Both collaborators are required. requireNonNull throws a NullPointerException whose message
	 * is the parameter name, so a missing dependency fails at construction instead of on the first
	 * API call.
	 */
	public LoggedCrawlApi(final Logger logger, final ERCrawlApiImpl decoratedCrawlApi) {
		this.logger = Objects.requireNonNull(logger, "logger");
		this.decorated = Objects.requireNonNull(decoratedCrawlApi, "decoratedCrawlApi");
	}

	@Override
	public ICrawlerEnvironment getCrawlerEnvironment() {

		// No try/catch here, so any exception from the wrapped call reaches the caller unlogged
		// and unconverted.
		return this.decorated.getCrawlerEnvironment();
	}

	@Override
	public CrawlerConfiguration getCrawlerConfiguration() throws CrawlApiErrorException {
		try {
			return this.decorated.getCrawlerConfiguration();
		} catch (final Throwable t) {
			// Catching Throwable, not just Exception, means an Error such as OutOfMemoryError is
			// logged here before the helper rethrows it. The message can be null for an exception
			// built without one; the throwable argument still puts the stack trace in the log.
			this.logger.error(t.getMessage(), t);
			// The helper either throws an Error itself or returns the exception for this statement
			// to throw. Writing it as a throw tells the compiler this path ends without a return
			// value.
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public CrawlerStatus getCrawlerStatus() throws CrawlApiErrorException {
		try {
			return this.decorated.getCrawlerStatus();
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public List<CrawlJobStatus> getCrawlJobsStatuses(final String mindTenantId) throws CrawlApiErrorException {
		try {
			// mindTenantId is passed through without any check at this layer. If the wrapped call
			// throws TenantNotRegisteredException, the caller sees type TENANT_NOT_REGISTERED
			// rather than INTERNAL.
			return this.decorated.getCrawlJobsStatuses(mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public CrawlJobStatus getCrawlJobStatus(final String crawlJobId) throws CrawlApiErrorException {
		try {
			// In the same way, an UnknownCrawlJobException from the wrapped call becomes type
			// UNKNOWN_CRAWL_JOB, and any other non-Error failure becomes INTERNAL.
			return this.decorated.getCrawlJobStatus(crawlJobId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public IndexDataModel getCrossTenantIndexDataModel(final Boolean bypassCache) throws CrawlApiErrorException {
		try {
			return this.decorated.getCrossTenantIndexDataModel(bypassCache);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public LoggingConfiguration getLoggingConfiguration() throws CrawlApiErrorException {
		try {
			return this.decorated.getLoggingConfiguration();
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public IndexDataModel getTenantIndexDataModel(final Boolean includeAdaptiveColumn, final Boolean bypassCache, final String mindTenantId) throws CrawlApiErrorException {
		try {
			return this.decorated.getTenantIndexDataModel(includeAdaptiveColumn, bypassCache, mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public TenantStatus getTenantStatus(final String mindTenantId) throws CrawlApiErrorException {
		try {
			return this.decorated.getTenantStatus(mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public List<TenantStatus> getTenantStatuses(final List<String> mindTenantIds) throws CrawlApiErrorException {
		try {
			return this.decorated.getTenantStatuses(mindTenantIds);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public Boolean isCrawlJobDone(final String crawlJobId, final String mindTenantId) throws CrawlApiErrorException {
		try {
			return this.decorated.isCrawlJobDone(crawlJobId, mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public TenantCrawlConfigurationList listRegisteredTenants() throws CrawlApiErrorException {
		try {
			return this.decorated.listRegisteredTenants();
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public void monitorCrawl(final String crawlJobId, final String mindTenantId) throws CrawlApiErrorException {
		try {
			// For void operations the converted exception is the only failure signal; a normal
			// return means the wrapped call finished without throwing.
			this.decorated.monitorCrawl(crawlJobId, mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public void registerOrUpdateTenant(final TenantCrawlConfiguration tenantCrawlConfiguration) throws CrawlApiErrorException {
		try {
			this.decorated.registerOrUpdateTenant(tenantCrawlConfiguration);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public void setCrawlerConfiguration(final CrawlerConfiguration configuration) throws CrawlApiErrorException {
		try {
			this.decorated.setCrawlerConfiguration(configuration);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public void setLoggingConfiguration(final LoggingConfiguration loggingConfiguration) throws CrawlApiErrorException {
		try {
			this.decorated.setLoggingConfiguration(loggingConfiguration);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public StartCrawlAnswer startCrawl(final CrawlStrategy crawlStrategy, final String mindTenantId) throws CrawlApiErrorException {
		try {
			return this.decorated.startCrawl(crawlStrategy, mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public StartCrawlAnswer startCrawlWithExtraParameters(final List<Parameter> parameters, final CrawlStrategy crawlStrategy, final String mindTenantId) throws CrawlApiErrorException {
		try {
			return this.decorated.startCrawlWithExtraParameters(parameters, crawlStrategy, mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public StartCrawlAnswer startMonitoredCrawl(final Long monitoredTimeInMilli, final CrawlStrategy crawlStrategy, final String mindTenantId) throws CrawlApiErrorException {
		try {
			// monitoredTimeInMilli is a boxed Long passed on as is, null included. This layer
			// applies no default and no range check to it or to the strategy.
			return this.decorated.startMonitoredCrawl(monitoredTimeInMilli, crawlStrategy, mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public StartCrawlAnswer startMonitoredCrawlWithExtraParameters(final List<Parameter> parameters, final Long monitoredTimeInMilli, final CrawlStrategy crawlStrategy, final String mindTenantId)
			throws CrawlApiErrorException {
		try {
			return this.decorated.startMonitoredCrawlWithExtraParameters(parameters, monitoredTimeInMilli, crawlStrategy, mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public void stopCrawl(final String crawlJobId, final String mindTenantId) throws CrawlApiErrorException {
		try {
			this.decorated.stopCrawl(crawlJobId, mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	@Override
	public void unregisterTenant(final String mindTenantId) throws CrawlApiErrorException {
		try {
			// A tenant that is not registered is reported as TENANT_NOT_REGISTERED only when the
			// wrapped call throws that exception type; whatever else it throws is reported as
			// INTERNAL.
			this.decorated.unregisterTenant(mindTenantId);
		} catch (final Throwable t) {
			this.logger.error(t.getMessage(), t);
			throw createCrawlApiErrorException(t);
		}
	}

	/**
	 * Create an instance of {@link CrawlApiErrorException} based on the fact
	 * that throwable is an {@link Error} or not.
	 * 
	 * If the throwable is an {@link Error} then this method throws it right
	 * away. Otherwise it creates an instance of {@link CrawlApiErrorException}
	 * such as:
	 * {@link CrawlApiError#withMessage(String)}:{@link Throwable#getMessage()}
	 * {@link CrawlApiError#withStackTrace(String)}:
	 * {@link Throwables#getStackTraceAsString(Throwable)}
	 * {@link CrawlApiError#withType(CrawlApiErrorType)}: the type matching the
	 * throwable, {@link CrawlApiErrorType#INTERNAL} by default
	 * 
	 * @param throwable
	 *            is an instance of {@link Throwable}.
	 * @return an instance of {@link CrawlApiErrorException}
	 */
	private static final CrawlApiErrorException createCrawlApiErrorException(final Throwable throwable) {
		// Rethrowing here, before any wrapping, keeps the original Error type and stack trace. The
		// cast is needed because throwing a plain Throwable would have to be declared in the
		// method signature.
		if (throwable instanceof Error) {
			throw (Error) throwable;
		}
		// INTERNAL is the fallback for any non-Error throwable that matches neither check below.
		// For example, an IllegalStateException or a NullPointerException from the wrapped call
		// ends up as INTERNAL.
		CrawlApiErrorType errorType = CrawlApiErrorType.INTERNAL;
		// instanceof also matches subclasses, so a subclass of either exception keeps its specific
		// error type.
		if (throwable instanceof UnknownCrawlJobException) {
			errorType = CrawlApiErrorType.UNKNOWN_CRAWL_JOB;
		} else if (throwable instanceof TenantNotRegisteredException) {
			errorType = CrawlApiErrorType.TENANT_NOT_REGISTERED;
		}
		// The message is null when the throwable has none. Guava's stack trace string is the full
		// printed trace, including any cause chain, so the client still gets the root-cause text
		// when the top-level message is empty.
		return new CrawlApiErrorException(new CrawlApiError().withMessage(throwable.getMessage()).withStackTrace(Throwables.getStackTraceAsString(throwable)).withType(errorType));
	}

}
