/*
 * Serves the crawl API for one tenant, fixed at construction, by passing each call to
 * CrawlServices. Every public method follows the same steps: log the request at debug level,
 * validate the parameters, call the service with the stored tenant, and wrap the result in an
 * ApiResponse. Validation problems become ApiException with status 400. Any other Throwable thrown
 * in a method body is logged and mapped by logErrorAndCreateApiException: an ApiException passes
 * through unchanged, an Error is rethrown as is, and anything else becomes a 500. Activity names
 * get a further check through NamingHelper, on top of the generic validator.
 */
package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.crawler.service.v2.ActivityAware;
import com.ds.apollo.crawler.service.v2.ApiException;
import com.ds.apollo.crawler.service.v2.ApiResponse;
import com.ds.apollo.crawler.service.v2.CrawlApi;
import com.ds.apollo.crawler.service.v2.CrawlJobStatus;
import com.ds.apollo.crawler.service.v2.CrawlableItemCount;
import com.ds.apollo.crawler.service.v2.DeleteCrawlResourcesParameters;
import com.ds.apollo.crawler.service.v2.ERTenantStatus;
import com.ds.apollo.crawler.service.v2.GetCrawlJobStatusParameters;
import com.ds.apollo.crawler.service.v2.GetCrawlJobsStatusesParameters;
import com.ds.apollo.crawler.service.v2.GetIndexDataModelParameters;
import com.ds.apollo.crawler.service.v2.GetRegisteredCrawlConfigurationParameters;
import com.ds.apollo.crawler.service.v2.GetTenantStatusParameters;
import com.ds.apollo.crawler.service.v2.IndexDataModel;
import com.ds.apollo.crawler.service.v2.IsCrawlJobDoneParameters;
import com.ds.apollo.crawler.service.v2.MonitorCrawlParameters;
import com.ds.apollo.crawler.service.v2.MoveCrawlResourcesParameters;
import com.ds.apollo.crawler.service.v2.PingParameters;
import com.ds.apollo.crawler.service.v2.RegisterOrUpdateCrawlConfigurationParameters;
import com.ds.apollo.crawler.service.v2.RegisteredCrawlConfiguration;
import com.ds.apollo.crawler.service.v2.StartCrawlAnswer;
import com.ds.apollo.crawler.service.v2.StartCrawlParameters;
import com.ds.apollo.crawler.service.v2.StartMonitoredCrawlParameters;
import com.ds.apollo.crawler.service.v2.StopCrawlParameters;
import com.ds.apollo.crawler.service.v2.TenantStatus;
import com.ds.apollo.crawler.service.v2.UnregisterCrawlConfigurationParameters;
import com.ds.apollo.crawler.service.v2.Validator;
import com.ds.apollo.crawler.utils.Strings;
import com.ds.apollo.er.crawler.ITenantStatus;
import com.ds.apollo.er.crawler.UnknownCrawlJobException;
import com.ds.apollo.er.crawler.db.tenant.TenantStats;
import com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfiguration;
import com.ds.apollo.er.crawler.service.impl.util.NamingHelper;
import com.ds.apollo.er.crawler.util.EcoObjectHelper;
import com.exalead.apollo.datamodel.api.DataModelFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link CrawlApi} implementation.
 */
public class CrawlApiImpl implements CrawlApi {

	private static final Logger LOGGER = LoggerFactory.getLogger(CrawlApiImpl.class);
	/**
	 * Every service call is scoped to this tenant; no request parameter can choose another tenant.
	 */
	@Nonnull
	private final String tenant;
	/**
	 * Does all the real work; this class only validates, adapts types and maps errors around it.
	 */
	@Nonnull
	private final CrawlServices crawlServices;

	/**
	 * Constructor.
	 * 
	 * @param tenant
	 *            the tenant handled by the API. It must not be {@code null} nor empty.
	 * @param crawlServices
	 *            the crawl services to use to implement the API calls. It must not be {@code null}.
	 */
	public CrawlApiImpl(String tenant, CrawlServices crawlServices) {
		// requireNotNullOrEmpty returns its argument, so the check and the assignment happen in
		// one step.
		this.tenant = Strings.requireNotNullOrEmpty(tenant, "tenant");
		this.crawlServices = Objects.requireNonNull(crawlServices, "crawlServices");
	}

	/**
	 * Every command has the same shape: validation and the service call run inside a try that
	 * catches Throwable, so every failure goes through logErrorAndCreateApiException.
	 */
	@Override
	public ApiResponse<Void> deleteCrawlResources(DeleteCrawlResourcesParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'deleteCrawlResources' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.DeleteCrawlResourcesParametersValidator(), params);

			// Process command
			crawlServices.deleteCrawlResources(tenant, params.getActivity());
		} catch (Throwable e) {
			// The helper rethrows an Error itself, so this throw only ever raises the ApiException
			// it returns.
			throw logErrorAndCreateApiException(e);
		}

		// Reached only when validation and the service call both complete without throwing; the
		// body is always null.
		return ApiResponse.ok(null);
	}

	@Override
	public ApiResponse<CrawlJobStatus> getCrawlJobStatus(GetCrawlJobStatusParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'getCrawlJobStatus' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.GetCrawlJobStatusParametersValidator(), params);

			// Process command
			com.ds.apollo.er.crawler.job.status.CrawlJobStatus crawlJobStatus = crawlServices.getCrawlJobStatus(params.getCrawlJobId());
			// The status lookup uses only the job id, so the result is also checked against this
			// tenant's own job list. A job that belongs to another tenant is reported the same way
			// as a missing one. For example, job "j1" of tenant B, asked for by tenant A, gives
			// noneMatch true over A's list, so UnknownCrawlJobException is thrown. An empty tenant
			// job list also gives noneMatch true.
			if (crawlJobStatus == null || crawlServices.getCrawlJobsStatuses(tenant).stream()
					.noneMatch(tenantCrawlJobStatus -> crawlJobStatus.getJobId().equals(tenantCrawlJobStatus.getJobId()))) {
				throw new UnknownCrawlJobException(params.getCrawlJobId());
			}

			// Converts the internal job status type into the API's CrawlJobStatus.
			return ApiResponse.ok(CrawlApiAnswerFactory.makeCrawlJobStatus(crawlJobStatus));
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}
	}

	@Override
	public ApiResponse<List<CrawlJobStatus>> getCrawlJobsStatuses(GetCrawlJobsStatusesParameters params)
			throws ApiException {
		try {
			LOGGER.debug("Received 'getCrawlJobsStatuses' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.GetCrawlJobsStatusesParametersValidator(), params);

			// Process command
			List<com.ds.apollo.er.crawler.job.status.CrawlJobStatus> crawlJobsStatuses = crawlServices
					.getCrawlJobsStatuses(tenant);

			// The whole tenant job list is converted at once; its order comes from the service.
			return ApiResponse.ok(CrawlApiAnswerFactory.makeCrawlJobsStatuses(crawlJobsStatuses));
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}
	}

	@Override
	public ApiResponse<IndexDataModel> getIndexDataModel(GetIndexDataModelParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'getIndexDataModel' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.GetIndexDataModelParametersValidator(), params);

			// Process command
			List<DataModelFragment> dataModelFragments = crawlServices.getDataModelFragments(tenant, params.isUseText());

			// Create answer
			return ApiResponse.ok(new IndexDataModel().withFragments(dataModelFragments));
		} catch (Throwable e) {
			// isUseText is passed straight to the service, and the fragments it returns go into
			// the answer unchanged.
			throw logErrorAndCreateApiException(e);
		}
	}

	@Override
	public ApiResponse<RegisteredCrawlConfiguration> getRegisteredCrawlConfiguration(
			GetRegisteredCrawlConfigurationParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'getRegisteredCrawlConfiguration' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.GetRegisteredCrawlConfigurationParametersValidator(), params);

			// Process command
			TenantCrawlConfiguration tenantCrawlConfig = crawlServices.getRegisteredCrawlConfiguration(tenant,
					params.getActivity());

			// The tenant and activity in the answer come from the stored configuration, not from
			// this.tenant or the request. If the service returns null, the first getter throws
			// NullPointerException, which the catch turns into a 500 ApiException.
			return ApiResponse.ok(new RegisteredCrawlConfiguration()
					.withActivity(tenantCrawlConfig.getActivity())
					.withCrawlConfiguration(tenantCrawlConfig.getCrawlConfiguration())
					.withTenant(tenantCrawlConfig.getTenant()));
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}
	}

	@Override
	public ApiResponse<TenantStatus> getTenantStatus(GetTenantStatusParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'getTenantStatus' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.GetTenantStatusParametersValidator(), params);

			// Process command
			ITenantStatus tenantStatus = crawlServices.getTenantStatus(tenant, params.getActivity());
			// A null status is turned into a RuntimeException, which the catch maps to a 500
			// ApiException.
			if (tenantStatus == null) {
				throw new RuntimeException("Unknown tenant '" + tenant + "'");
			}

			// Stats are optional: when they are null, the response is sent without crawlable item
			// counts.
			TenantStats tenantStats = crawlServices.getTenantStats(tenant, params.getActivity());

			ERTenantStatus response = new ERTenantStatus().withActive(tenantStatus.isActive())
					.withRegistered(tenantStatus.isRegistered()).withActivity(tenantStatus.getActivity())
					.withCrawlableEventCount(tenantStatus.getCrawlableEventCount())
					.withCrawlInitialized(tenantStatus.isCrawlInitialized());

			if (tenantStats != null) {
				List<CrawlableItemCount> crawlableItemCounts = new ArrayList<>();
				// Types are read first and each count is fetched afterwards, so a type can
				// disappear in between; such a type throws NoSuchElementException and is left out.
				// The result can therefore hold fewer entries than getCrawlableItemCountTypes
				// returned.
				for (String crawlableItemType : tenantStats.getCrawlableItemCountTypes()) {
					try {
						crawlableItemCounts
								.add(new CrawlableItemCount()
										.withCount(tenantStats.getCrawlableItemCount(crawlableItemType))
										.withType(crawlableItemType));
					} catch (@SuppressWarnings("unused") NoSuchElementException e) {
						// Item types whose count is no longer available are skipped
					}
				}
				// An empty list is still set when stats exist but have no types, so the field is
				// present but empty.
				response.withCrawlableItemCounts(crawlableItemCounts);
			}

			return ApiResponse.ok(response);
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}
	}

	@Override
	public ApiResponse<Boolean> isCrawlJobDone(IsCrawlJobDoneParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'isCrawlJobDone' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.IsCrawlJobDoneParametersValidator(), params);

			// Process command
			return ApiResponse.ok(crawlServices.isCrawlJobDone(params.getCrawlJobId(), tenant));
		} catch (Throwable e) {
			// The service takes the job id first and the tenant second, the reverse of the
			// tenant-first calls used elsewhere in this class.
			throw logErrorAndCreateApiException(e);
		}
	}

	@Override
	public ApiResponse<Void> monitorCrawl(MonitorCrawlParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'monitorCrawl' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.MonitorCrawlParametersValidator(), params);

			// Process command
			crawlServices.monitorCrawl(params.getCrawlJobId(), tenant);
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}

		// Returns an empty success once monitoring has been handed to the service; no job state is
		// returned.
		return ApiResponse.ok(null);
	}

	@Override
	public ApiResponse<Void> moveCrawlResources(MoveCrawlResourcesParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'moveCrawlResources' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.MoveCrawlResourcesParametersValidator(), params);

			// Source comes before destination; both names have already passed
			// assertActivityNameIsValid.
			crawlServices.moveCrawlResources(tenant, params.getSourceActivity(),
					params.getDestActivity());
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}

		return ApiResponse.ok(null);
	}

	@Override
	public ApiResponse<Void> ping(PingParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'ping' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.PingParametersValidator(), params);
		} catch (Throwable e) {
			// Ping does nothing beyond validation, so a success only shows that the API is
			// reachable and the parameters are acceptable.
			throw logErrorAndCreateApiException(e);
		}

		return ApiResponse.ok(null);
	}

	@Override
	public ApiResponse<Void> registerOrUpdateCrawlConfiguration(RegisterOrUpdateCrawlConfigurationParameters params)
			throws ApiException {
		try {
			LOGGER.debug("Received 'registerOrUpdateCrawlConfiguration' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.RegisterOrUpdateCrawlConfigurationParametersValidator(), params);

			// The tenant is taken from this instance and never from the request, so a caller can
			// only register configurations for its own tenant.
			TenantCrawlConfiguration tenantCrawlConfig = new TenantCrawlConfiguration();

			tenantCrawlConfig.withTenant(tenant);
			tenantCrawlConfig.withActivity(params.getActivity());
			tenantCrawlConfig.withCrawlConfiguration(params.getCrawlConfiguration());

			crawlServices.registerOrUpdateTenant(tenantCrawlConfig);
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}

		return ApiResponse.ok(null);
	}

	@Override
	public ApiResponse<StartCrawlAnswer> startCrawl(StartCrawlParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'startCrawl' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.StartCrawlParametersValidator(), params);

			// Starts the crawl with an empty map as the last argument and returns the job id from
			// the service as the crawl job id.
			String crawlId = crawlServices.startCrawl(tenant, params.getActivity(),
					params.getCrawlStrategy(), Collections.emptyMap());

			return ApiResponse.ok(new StartCrawlAnswer().withCrawlJobId(crawlId));
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}
	}

	@Override
	public ApiResponse<StartCrawlAnswer> startMonitoredCrawl(StartMonitoredCrawlParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'startMonitoredCrawl' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.StartMonitoredCrawlParametersValidator(), params);

			// Works like startCrawl but also passes the maximum monitor interval, in milliseconds,
			// taken from the request.
			String crawlId = crawlServices.startMonitoredCrawl(tenant, params.getActivity(),
					params.getCrawlStrategy(), params.getMaxMonitorIntervalInMilli(), Collections.emptyMap());

			return ApiResponse.ok(new StartCrawlAnswer().withCrawlJobId(crawlId));
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}
	}

	@Override
	public ApiResponse<Void> stopCrawl(StopCrawlParameters params) throws ApiException {
		try {
			LOGGER.debug("Received 'stopCrawl' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.StopCrawlParametersValidator(), params);

			// Like monitorCrawl, this passes the job id before the tenant.
			crawlServices.stopCrawl(params.getCrawlJobId(), tenant);
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}

		return ApiResponse.ok(null);
	}

	@Override
	public ApiResponse<Void> unregisterCrawlConfiguration(UnregisterCrawlConfigurationParameters params)
			throws ApiException {
		try {
			LOGGER.debug("Received 'unregisterCrawlConfiguration' command [params='{}']", params);

			// Assert parameters are valid
			assertParamsAreValid(new Validator.UnregisterCrawlConfigurationParametersValidator(), params);

			// Any failure from the service, such as an unknown registration, comes back through
			// the catch as an ApiException.
			crawlServices.unregisterTenant(tenant, params.getActivity());
		} catch (Throwable e) {
			throw logErrorAndCreateApiException(e);
		}

		return ApiResponse.ok(null);
	}

	/**
	 * Assert the parameters of an API call are valid. This method also validates the activity.
	 * 
	 * @param validator
	 *            the validator to use. It must not be {@code null}.
	 * @param params
	 *            the parameters to check. It may be {@code null}.
	 * @throws ApiException
	 *             if the parameters are not valid.
	 */
	private static final <T> void assertParamsAreValid(com.exalead.eco.Validator<T> validator, T params) throws ApiException {
		// Null parameters skip every check, including the activity checks. Ping then returns
		// success, while the other commands dereference params, throw NullPointerException and get
		// a 500.
		if (params == null) {
			return;
		}

		try {
			// Any exception from the eco validator becomes a 400 that carries only its message;
			// the original exception is not attached as the cause.
			EcoObjectHelper.validateAndThrowOnError(validator, params, "Invalid parameters");
		} catch (Exception e) {
			// The message comes from validateAndThrowOnError, whose summary text is "Invalid
			// parameters".
			throw new ApiException(400, e.getMessage());
		}

		// Additional validations of the activity names
		if (params instanceof ActivityAware) {
			// ActivityAware is tested before MoveCrawlResourcesParameters, so a type matching both
			// would have only getActivity checked.
			String activity = ((ActivityAware) params).getActivity();

			assertActivityNameIsValid(activity);
		} else if (params instanceof MoveCrawlResourcesParameters) {
			MoveCrawlResourcesParameters mcrParams = (MoveCrawlResourcesParameters) params;

			// A move names two activities and no single one, so both names are checked one after
			// the other.
			assertActivityNameIsValid(mcrParams.getSourceActivity());
			assertActivityNameIsValid(mcrParams.getDestActivity());
		}
	}

	/**
	 * Assert that a crawl job activity is valid.
	 * 
	 * @param activity
	 *            the crawl job activity to check.
	 * @throws ApiException
	 *             if the crawl job activity is not valid.
	 */
	private static final void assertActivityNameIsValid(String activity) throws ApiException {
		// Null and empty names are rejected before NamingHelper is called, so it never sees them;
		// a null name shows as 'null' in the message.
		if ((activity == null) || activity.isEmpty() || !NamingHelper.isActivityNameValid(activity)) {
			throw new ApiException(400, "Invalid activity name: '" + activity + "'.");
		}
	}

	/**
	 * Log the specified {@link Throwable} exception and creates an {@link ApiException} from it.
	 * 
	 * @param e
	 *            this parameter is both logged and transformed into {@link ApiException}.
	 * @return the {@link ApiException} representing the specified {@link Throwable}, never returns {@code null}.
	 */
	private static final ApiException logErrorAndCreateApiException(Throwable e) {
		// Logging happens before the exception is classified, so 400 ApiExceptions raised by
		// validation inside the try blocks are also logged at error level.
		LOGGER.error(e.getMessage(), e);

		// An Error is rethrown here, so the caller's throw is never reached for it and the Error
		// is not wrapped in an ApiException.
		if (e instanceof Error) {
			// Beware, so the error goes up
			throw (Error) e;
		} else if (e instanceof ApiException) {
			// ApiExceptions, such as validation 400s, are returned unchanged so their status code
			// is kept.
			return (ApiException) e;
		}

		// Every other Throwable becomes a 500 that keeps the message and attaches the original as
		// the cause.
		return new ApiException(500, e.getMessage(), e);
	}
}
