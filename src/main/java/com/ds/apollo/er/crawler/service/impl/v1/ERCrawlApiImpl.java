/*
 * Serves the version 1 crawl API by delegating to a shared CrawlServices instance. Each command
 * checks its arguments, logs at debug level and converts v1 request objects to their v2
 * counterparts. It then calls CrawlServices and converts the v2 result back into v1 answer types.
 * Every CrawlServices call that takes an activity is given the fixed "default", so v1 callers only
 * see that one activity. The only per-instance state is the final crawlServices reference, and the
 * text data-model switch is read once when the class initializes. Both crawl-start paths share
 * strategy validation, visitor-based strategy conversion and the extra-parameter map.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.crawler.service.config.v2.CrawlConfiguration;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.ITenantStatus;
import com.ds.apollo.er.crawler.UnknownCrawlJobException;
import com.ds.apollo.er.crawler.config.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.LogLevel;
import com.ds.apollo.er.crawler.config.LoggingConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggerConfiguration;
import com.ds.apollo.er.crawler.db.tenant.TenantStats;
import com.ds.apollo.er.crawler.service.CrawlApi;
import com.ds.apollo.er.crawler.service.CrawlApiErrorException;
import com.ds.apollo.er.crawler.service.CrawlJobStatus;
import com.ds.apollo.er.crawler.service.CrawlStrategy;
import com.ds.apollo.er.crawler.service.CrawlableItemCount;
import com.ds.apollo.er.crawler.service.CrawlerStatus;
import com.ds.apollo.er.crawler.service.IncrementalCrawlStrategy;
import com.ds.apollo.er.crawler.service.IndexDataModel;
import com.ds.apollo.er.crawler.service.InitialCrawlStrategy;
import com.ds.apollo.er.crawler.service.MaintenanceCrawlStrategy;
import com.ds.apollo.er.crawler.service.Parameter;
import com.ds.apollo.er.crawler.service.StartCrawlAnswer;
import com.ds.apollo.er.crawler.service.TenantStatus;
import com.ds.apollo.er.crawler.service.Validator;
import com.ds.apollo.er.crawler.service.config.CrawlEndPointConfiguration;
import com.ds.apollo.er.crawler.service.config.TenantCrawlConfigurationList;
import com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfiguration;
import com.ds.apollo.er.crawler.service.impl.v2.CrawlServices;
import com.ds.apollo.er.crawler.util.EcoObjectHelper;
import com.ds.apollo.er.crawler.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
class ERCrawlApiImpl implements CrawlApi {
	@Nonnull
	private static final Logger LOGGER = LoggerFactory.getLogger(ERCrawlApiImpl.class);
	@Nonnull
	private static final String USE_TEXT_ENV_VAR = "__ER_CRAWLER_DM_USE_TEXT";
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so an unset variable
	 * (null) or any other value leaves the switch off; it is evaluated once at class
	 * initialization.
	 */
	private static final boolean USE_TEXT = Boolean.parseBoolean(System.getenv(USE_TEXT_ENV_VAR));
	@Nonnull
	private final CrawlServices crawlServices;

	public ERCrawlApiImpl(@Nonnull CrawlServices crawlServices) {
		super();
		// Fails fast with a NullPointerException named "crawlServices", so every method below can
		// use the field without null checks.
		this.crawlServices = Objects.requireNonNull(crawlServices, "crawlServices");
	}

	@Override
	public CrawlerConfiguration getCrawlerConfiguration() {
		LOGGER.debug("Received 'getCrawlerConfiguration' command");
		com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration crawlerConfiguration = crawlServices.getCrawlerConfiguration();
		// Copies each v2 field into a new v1 object, except the event monitor name, which is
		// always reported as "er-crawler".
		return 
				new CrawlerConfiguration()
				.withComputeTenantStats(crawlerConfiguration.isComputeTenantStats())
				.withEnableOwnershipVectorsUpdaterService(crawlerConfiguration.isEnableOwnershipVectorsUpdaterService())
				.withEventMonitorName("er-crawler")
				.withIncrementalCrawlIntervalInMilli(crawlerConfiguration.getIncrementalCrawlIntervalInMilli())
				.withLastModificationTimeInEpochMilli(crawlerConfiguration.getLastModificationTimeInEpochMilli())
				.withMaxCompletedCrawlJobStatuses(crawlerConfiguration.getMaxCompletedCrawlJobStatuses())
				.withMaxEventsPerTransaction(crawlerConfiguration.getMaxEventsPerTransaction())
				.withNbDataLoaderThreads(crawlerConfiguration.getNbDataLoaderThreads())
				.withNbParallelCrawlJobs(crawlerConfiguration.getNbParallelCrawlJobs())
				;
	}

	@Override
	public ICrawlerEnvironment getCrawlerEnvironment() {
		return crawlServices.getCrawlerEnvironment();
	}

	@Override
	public CrawlerStatus getCrawlerStatus() {
		LOGGER.debug("Received 'getCrawlerStatus' command");
		// An empty tenant list makes getTenantStatuses report every tenant known under the
		// "default" activity, so the crawler status includes all tenants.
		return 
				CrawlApiAnswerFactory.makeCrawlerStatus(
						crawlServices.getCrawlerStatus(),
						getTenantStatuses(Collections.emptyList()));
	}

	@Override
	public List<CrawlJobStatus> getCrawlJobsStatuses(String tenant) {
		Strings.requireNotNullOrEmpty(tenant, "tenant");
		LOGGER.debug("Received 'getCrawlJobsStatuses' command [tenant='{}']", tenant);
		return 
				CrawlApiAnswerFactory.makeCrawlJobsStatuses(
						crawlServices.getCrawlerStatus().getCrawlJobsStatuses(tenant));
	}

	@Override
	public CrawlJobStatus getCrawlJobStatus(String crawlJobId) {
		Strings.requireNotNullOrEmpty(crawlJobId, "crawlJobId");
		LOGGER.debug("Received 'getCrawlJobStatus' command [crawlJobId='{}']", crawlJobId);
		com.ds.apollo.er.crawler.job.status.CrawlJobStatus crawlJobStatus = crawlServices.getCrawlerStatus().getCrawlJobStatus(crawlJobId);
		// A null status means the job id is not known to the crawler; it is reported as
		// UnknownCrawlJobException rather than as a null answer.
		if (crawlJobStatus == null) {
			throw new UnknownCrawlJobException(crawlJobId);
		}
		return 
				CrawlApiAnswerFactory.makeCrawlJobStatus(crawlJobStatus);
	}

	@Deprecated @Override
	public IndexDataModel getCrossTenantIndexDataModel(Boolean clearCache) {
		// A null flag counts as false, but the flag is only logged: the answer is always a new,
		// empty IndexDataModel.
		boolean realClearCache = clearCache != null ? clearCache : false;
		LOGGER.debug("Received 'getCrossTenantIndexDataModel' command [clearCache='{}']", realClearCache);
		return new IndexDataModel();
	}

	@Override
	public LoggingConfiguration getLoggingConfiguration() {
		LOGGER.debug("Received 'getLoggingConfiguration' command");
		com.ds.apollo.er.crawler.config.v2.LoggingConfiguration loggingConfiguration = crawlServices.getLoggingConfiguration();
		List<com.ds.apollo.er.crawler.config.LoggerConfiguration> loggers = new ArrayList<>();
		// Each v2 logger is mapped level by level to the v1 LogLevel of the same name. A level
		// outside the five cases throws UnsupportedOperationException naming it, and a null level
		// fails in the switch itself.
		for (LoggerConfiguration logger : loggingConfiguration.getLoggers()) {
			LogLevel logLevel;
			switch (logger.getLevel()) {
			case DEBUG : logLevel = LogLevel.DEBUG; break;
			case ERROR : logLevel = LogLevel.ERROR; break;
			case INFO : logLevel = LogLevel.INFO; break;
			case TRACE : logLevel = LogLevel.TRACE; break;
			case WARN : logLevel = LogLevel.WARN; break;
			default : throw new UnsupportedOperationException(logger.getLevel().toString());
			}
			loggers.add(
					new com.ds.apollo.er.crawler.config.LoggerConfiguration()
					.withLevel(logLevel)
					.withName(logger.getName()));
		}
		return 
				new LoggingConfiguration()
				.withLastModificationTimeInEpochMilli(loggingConfiguration.getLastModificationTimeInEpochMilli())
				.withLoggers(loggers);
	}

	@Override
	public IndexDataModel getTenantIndexDataModel(@Deprecated Boolean retrieveTaxonomies,
			Boolean clearCache, String tenant) {
		Strings.requireNotNullOrEmpty(tenant, "tenant");
		boolean realClearCache = clearCache != null ? clearCache : false;
		LOGGER.debug("Received 'getTenantIndexDataModel' command [tenant='{}', clearCache='{}']",
				tenant, realClearCache);
		// The info line is written on every call while the switch is on, not just once.
		if (USE_TEXT) {
			LOGGER.info("Environment variable '"+USE_TEXT_ENV_VAR+"' detected: loaded DM will use Text instead of String");
		}
		// Fragments are fetched on each call for the tenant under the default activity, with the
		// text flag passed through.
		return 
				new IndexDataModel()
				.withFragments(crawlServices.getDataModelFragments(tenant, USE_TEXT));
	}

	@Override
	public TenantStatus getTenantStatus(String tenant) throws CrawlApiErrorException {
		Strings.requireNotNullOrEmpty(tenant, "tenant");
		LOGGER.debug("Received 'getTenantStatus' command [tenant='{}']", tenant);
		ITenantStatus tenantStatus = crawlServices.getTenantStatus(tenant, "default");
		if (tenantStatus == null) {
			// Unlike getTenantStatuses, an unknown tenant here is an error rather than a skipped
			// entry.
			throw new RuntimeException("Unknown tenant '"+tenant+"'");
		}
		// Missing stats become an empty Optional, which leaves the crawlable item counts unset on
		// the answer.
		return 
				createTenantStatusAnswer(
						tenantStatus, 
						Optional.ofNullable(crawlServices.getTenantStats(tenant, "default")));
	}

	@Override
	public List<TenantStatus> getTenantStatuses(List<String> tenants) {
		Objects.requireNonNull(tenants, "tenants");
		// The guard avoids joining the tenant list when debug output is off.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Received 'getTenantStatuses' command [tenants='{}']", tenants.stream().collect(Collectors.joining(",")));
		}
		// Stats for all tenants are fetched once and then looked up per tenant, instead of one
		// stats call per tenant.
		Map<String,TenantStats> tenantsStats = crawlServices.getTenantsStats("default");
		List<TenantStatus> result = new ArrayList<>();
		// An empty list means all tenants. The statuses come from the default-activity map, null
		// values are skipped, and stats are looked up by each status's own tenant name.
		if (tenants.isEmpty()) {
			for (ITenantStatus tenantStatus : crawlServices.getTenantStatuses("default").values()) {
				if (tenantStatus != null) {
					result.add(
							createTenantStatusAnswer(
									tenantStatus, 
									Optional.ofNullable(tenantsStats.get(tenantStatus.getTenant()))));
				}
			}
		} else {
			// With an explicit list, unknown tenants are silently left out and duplicates are
			// kept. For example, ["a","x","a"] with "x" unknown yields two entries for "a". Stats
			// are looked up by the requested name.
			for (String tenant : tenants) {
				ITenantStatus tenantStatus = crawlServices.getTenantStatus(tenant, "default");
				if (tenantStatus != null) {
					result.add(
							createTenantStatusAnswer(
									tenantStatus, 
									Optional.ofNullable(tenantsStats.get(tenant))));
				}
			}
		}
		return result;
	}

	@Override
	public Boolean isCrawlJobDone(String crawlJobId, String tenant) {
		Strings.requireNotNullOrEmpty(crawlJobId, "crawlJobId");
		Strings.requireNotNullOrEmpty(tenant, "tenant");
		LOGGER.debug("Received 'isCrawlJobDone' command [crawlJobId='{}', tenant='{}']", crawlJobId, tenant);
		return crawlServices.isCrawlJobDone(crawlJobId, tenant);
	}

	@Override
	public TenantCrawlConfigurationList listRegisteredTenants() {
		LOGGER.debug("Received 'listRegisteredTenants' command");
		com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfigurationList registeredTenantCrawlConfigurationList = crawlServices.getRegisteredCrawlConfigurations("default");
		List<com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration> configurations = new ArrayList<>();
		// Each v2 registration is turned back into the v1 shape: the tenant becomes the name, and
		// the endpoint configuration is converted by the V2-to-V1 visitor. The v2 activity is not
		// carried over.
		for (com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfiguration tenantCrawlConfiguration : registeredTenantCrawlConfigurationList.getConfigurations()) {
			CrawlEndPointConfiguration crawlEndPointConfigV1 = tenantCrawlConfiguration.getCrawlConfiguration().getCrawlEndPointConfiguration().accept(new CrawlEndPointConfigurationV2ToV1Adapter());
			configurations.add(
					new com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration()
					.withName(tenantCrawlConfiguration.getTenant())
					.withCrawlEndPointConfiguration(crawlEndPointConfigV1)
					);
		}
		return new TenantCrawlConfigurationList()
				.withConfigurations(configurations)
				.withLastModificationTimeInEpochMilli(registeredTenantCrawlConfigurationList.getLastModificationTimeInEpochMilli());
	}

	@Override
	public void monitorCrawl(String crawlJobId, String tenant) {
		Strings.requireNotNullOrEmpty(crawlJobId, "crawlJobId");
		Strings.requireNotNullOrEmpty(tenant, "tenant");
		LOGGER.debug("Received 'monitorCrawl' command [crawlJobId='{}', tenant='{}']", crawlJobId, tenant);
		crawlServices.monitorCrawl(crawlJobId, tenant);
	}

	@Override
	public void registerOrUpdateTenant(
			com.ds.apollo.er.crawler.service.config.TenantCrawlConfiguration tenantCrawlConfiguration) {
		// Validation runs before logging and delegation, so an invalid configuration throws
		// without anything being registered.
		EcoObjectHelper.validateAndThrowOnError(new Validator.TenantCrawlConfigurationValidator(), tenantCrawlConfiguration, "Invalid tenant crawl configuration");
		LOGGER.debug("Received 'registerOrUpdateTenant' command [tenantCrawlConfiguration='{}']", tenantCrawlConfiguration);
			// The v1 name becomes the v2 tenant under the "default" activity, and the endpoint
			// configuration is converted by the V1-to-V2 visitor.
			crawlServices.registerOrUpdateTenant(
					new TenantCrawlConfiguration()
					.withActivity("default")
					.withTenant(tenantCrawlConfiguration.getName())
					.withCrawlConfiguration(
							new CrawlConfiguration().withCrawlEndPointConfiguration(tenantCrawlConfiguration.getCrawlEndPointConfiguration().accept(new CrawlEndPointConfigurationV1ToV2Adapter()))));
	}

	@Override
	public void setCrawlerConfiguration(CrawlerConfiguration crawlerConfiguration) {
		// After validation each v1 field is copied into a fresh v2 object. The event monitor name
		// is not copied, so getCrawlerConfiguration reports "er-crawler" whatever was sent here.
		EcoObjectHelper.validateAndThrowOnError(new com.ds.apollo.er.crawler.config.Validator.CrawlerConfigurationValidator(),
				crawlerConfiguration, "Invalid crawler configuration");
		LOGGER.debug("Received 'setCrawlerConfiguration' command [crawlerConfiguration='{}']",
				crawlerConfiguration);
		com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration configurationv2 = 
		new com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration();
		configurationv2.withComputeTenantStats(crawlerConfiguration.isComputeTenantStats());
		configurationv2.withEnableOwnershipVectorsUpdaterService(crawlerConfiguration.isEnableOwnershipVectorsUpdaterService());
		configurationv2.withIncrementalCrawlIntervalInMilli(crawlerConfiguration.getIncrementalCrawlIntervalInMilli());
		configurationv2.withLastModificationTimeInEpochMilli(crawlerConfiguration.getLastModificationTimeInEpochMilli());
		configurationv2.withMaxCompletedCrawlJobStatuses(crawlerConfiguration.getMaxCompletedCrawlJobStatuses());
		configurationv2.withMaxEventsPerTransaction(crawlerConfiguration.getMaxEventsPerTransaction());
		configurationv2.withNbDataLoaderThreads(crawlerConfiguration.getNbDataLoaderThreads());
		configurationv2.withNbParallelCrawlJobs(crawlerConfiguration.getNbParallelCrawlJobs());
		crawlServices.setCrawlerConfiguration(configurationv2);
	}
	
	@Override
	public void setLoggingConfiguration(LoggingConfiguration loggingConfiguration) {
		EcoObjectHelper.validateAndThrowOnError(new com.ds.apollo.er.crawler.config.Validator.LoggingConfigurationValidator(),
				loggingConfiguration, "Invalid logging configuration");
		LOGGER.debug("Received 'setLoggingConfiguration' command [loggingConfiguration='{}']",	loggingConfiguration);
		List<LoggerConfiguration> loggerConfigurations = new ArrayList<>();
		// Reverse of the mapping in getLoggingConfiguration. An unmapped level throws
		// UnsupportedOperationException before anything is passed to crawlServices, so a partial
		// logger list is never applied.
		for(com.ds.apollo.er.crawler.config.LoggerConfiguration loggerConfiguration : loggingConfiguration.getLoggers()) {
			com.ds.apollo.er.crawler.config.v2.LogLevel logLevel;
			switch (loggerConfiguration.getLevel()) {
			case DEBUG : logLevel = com.ds.apollo.er.crawler.config.v2.LogLevel.DEBUG; break;
			case ERROR : logLevel = com.ds.apollo.er.crawler.config.v2.LogLevel.ERROR; break;
			case INFO : logLevel = com.ds.apollo.er.crawler.config.v2.LogLevel.INFO; break;
			case TRACE : logLevel = com.ds.apollo.er.crawler.config.v2.LogLevel.TRACE; break;
			case WARN : logLevel = com.ds.apollo.er.crawler.config.v2.LogLevel.WARN; break;
			default : throw new UnsupportedOperationException(loggerConfiguration.getLevel().toString());
			}		
			loggerConfigurations.add(new LoggerConfiguration()
										.withName(loggerConfiguration.getName())
										.withLevel(logLevel));
		}
		
		crawlServices.setLoggingConfiguration(
			new com.ds.apollo.er.crawler.config.v2.LoggingConfiguration()
				.withLastModificationTimeInEpochMilli(loggingConfiguration.getLastModificationTimeInEpochMilli())
				.withLoggers(loggerConfigurations)				
		);
	}

	@Override
	public StartCrawlAnswer startCrawl(CrawlStrategy crawlStrategy, String tenant) {
		// The empty parameter list reaches crawlServices as a null map, not an empty one; see
		// createExtraParametersMap.
		return startCrawlWithExtraParameters(Collections.emptyList(), crawlStrategy, tenant);
	}

	@Override
	public StartCrawlAnswer startCrawlWithExtraParameters(List<Parameter> extraParameters,
			CrawlStrategy crawlStrategy, String tenant) {
		// The strategy is validated before the tenant check and before any job is started, so an
		// invalid strategy never creates a job.
		assertValidCrawlStrategy(crawlStrategy);
		Strings.requireNotNullOrEmpty(tenant, "tenant");
		LOGGER.debug("Received 'startCrawl' command [crawlStrategy='{}', tenant='{}']", crawlStrategy, tenant);
		// The v1 strategy is converted to its v2 form by the visitor, and the job id returned by
		// crawlServices is the only content of the answer.
		String crawlJobId =
				crawlServices.startCrawl(
						tenant,
						"default", 
						crawlStrategy.accept(new ERCrawlStrategyToCrawlStrategyV2Adapter()),
						createExtraParametersMap(extraParameters));
		StartCrawlAnswer result = new StartCrawlAnswer();
		result.withCrawlJobId(crawlJobId);
		return result;
	}

	@Override
	public StartCrawlAnswer startMonitoredCrawl(Long maxMonitorIntervalInMilli, CrawlStrategy crawlStrategy, String tenant) {
		return startMonitoredCrawlWithExtraParameters(Collections.emptyList(), maxMonitorIntervalInMilli, crawlStrategy, tenant);
	}

	@Override
	public StartCrawlAnswer startMonitoredCrawlWithExtraParameters(
			List<Parameter> extraParameters, Long maxMonitorIntervalInMilli, CrawlStrategy crawlStrategy, String tenant) {
		assertValidCrawlStrategy(crawlStrategy);
		Strings.requireNotNullOrEmpty(tenant, "tenant");
		LOGGER.debug("Received 'startMonitoredCrawl' command [maxMonitorIntervalInMilli='{}', crawlStrategy='{}', tenant='{}']",
				maxMonitorIntervalInMilli, crawlStrategy, tenant);
		// maxMonitorIntervalInMilli is passed through unchecked, so it may be null here.
		String crawlJobId =
				crawlServices.startMonitoredCrawl(
						tenant,
						"default", 
						crawlStrategy.accept(new ERCrawlStrategyToCrawlStrategyV2Adapter()),
						maxMonitorIntervalInMilli,
						createExtraParametersMap(extraParameters));
		return new StartCrawlAnswer().withCrawlJobId(crawlJobId);
	}

	@Override
	public void stopCrawl(String crawlJobId, String tenant) {
		Strings.requireNotNullOrEmpty(crawlJobId, "crawlJobId");
		Strings.requireNotNullOrEmpty(tenant, "tenant");
		LOGGER.debug("Received 'stopCrawl' command [crawlJobId='{}', tenant='{}']", crawlJobId, tenant);
		crawlServices.stopCrawl(crawlJobId, tenant);
	}

	@Override
	public void unregisterTenant(String tenant) {
		Strings.requireNotNullOrEmpty(tenant, "tenant");
		LOGGER.debug("Received 'unregisterTenant' command [tenant='{}']", tenant);
		crawlServices.unregisterTenant(tenant, "default");
	}
	
	/**
	 * A null or empty list yields null rather than an empty map. Duplicate keys keep the last
	 * value: [(k,"1"), (k,"2")] gives {k="2"}.
	 */
	protected Map<String, String> createExtraParametersMap(List<Parameter> extraParameters) {
		Map<String, String> result = null;
		if (extraParameters != null && extraParameters.size() > 0) {
			result = new HashMap<>();
			for (Parameter parameter : extraParameters) {
				result.put(parameter.getKey(), parameter.getValue());
			}
		}
		return result;
	}

	/**
	 * Only the incremental, initial and maintenance strategies are accepted, each checked by its
	 * own validator. Any other subtype throws UnsupportedOperationException with its simple class
	 * name. A null strategy fails every instanceof test and then throws NullPointerException on
	 * getClass().
	 */
	private void assertValidCrawlStrategy(CrawlStrategy crawlStrategy) {
		if (crawlStrategy instanceof IncrementalCrawlStrategy) {
			EcoObjectHelper.validateAndThrowOnError(new Validator.IncrementalCrawlStrategyValidator(), (IncrementalCrawlStrategy)crawlStrategy, "Invalid incremental crawl strategy");
		} else if (crawlStrategy instanceof InitialCrawlStrategy) {
			EcoObjectHelper.validateAndThrowOnError(new Validator.InitialCrawlStrategyValidator(), (InitialCrawlStrategy)crawlStrategy, "Invalid initial crawl strategy");
		} else if (crawlStrategy instanceof MaintenanceCrawlStrategy) {
			EcoObjectHelper.validateAndThrowOnError(new Validator.MaintenanceCrawlStrategyValidator(), (MaintenanceCrawlStrategy)crawlStrategy, "Invalid maintenance crawl strategy");
		} else {
			throw new UnsupportedOperationException(crawlStrategy.getClass().getSimpleName());
		}
	}

	private TenantStatus createTenantStatusAnswer(ITenantStatus tenantStatus,
			Optional<TenantStats> optionalTenantStats) {
		// The base fields come from the tenant status alone, so they are filled in even when no
		// stats exist.
		TenantStatus result =
				new TenantStatus()
				.withTenant(tenantStatus.getTenant())
				.withActive(tenantStatus.isActive())
				.withRegistered(tenantStatus.isRegistered())
				.withCrawlableEventCount(tenantStatus.getCrawlableEventCount())
				.withCrawlInitialized(tenantStatus.isCrawlInitialized())
				;
		// When stats exist, one count is added per type. A type whose lookup throws
		// NoSuchElementException is dropped, so present stats with no usable types give an empty
		// list, while absent stats leave the list unset.
		optionalTenantStats.ifPresent(
				(tenantStats) -> {
					List<CrawlableItemCount> counts = new ArrayList<>();
					for (String type : tenantStats.getCrawlableItemCountTypes()) {
						try {
							counts.add(
									new CrawlableItemCount()
									.withCount(tenantStats.getCrawlableItemCount(type))
									.withType(type));
						} catch (NoSuchElementException e) {
							// Ignored
						}
					}
					result.withCrawlableItemCounts(counts);
				});

		return result;
	}
}
