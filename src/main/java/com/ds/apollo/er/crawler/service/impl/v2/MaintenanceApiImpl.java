/*
 * Serves maintenance API requests by delegating each one to a CrawlServices instance. Each
 * operation logs its parameters at debug level, checks them with a matching Validator, calls
 * CrawlServices and wraps the result in ApiResponse.ok. Every Throwable goes through
 * logErrorAndCreateApiException, so a validation failure reaches the caller as an ApiException
 * with status 400, an ApiException passes through unchanged, an Error is rethrown, and any other
 * failure becomes status 500. The diagnostic zip operation writes bytes to an ApiResponseBuilder
 * instead of returning an ApiResponse.
 */
package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import com.ds.apollo.er.crawler.service.v2.ApiException;
import com.ds.apollo.er.crawler.service.v2.ApiResponse;
import com.ds.apollo.er.crawler.service.v2.ApiResponseBuilder;
import com.ds.apollo.er.crawler.service.v2.CrawlerStatus;
import com.ds.apollo.er.crawler.service.v2.GetCrawlerConfigurationParameters;
import com.ds.apollo.er.crawler.service.v2.GetCrawlerStatusParameters;
import com.ds.apollo.er.crawler.service.v2.GetDianosticZipFileParameters;
import com.ds.apollo.er.crawler.service.v2.GetLoggingConfigurationParameters;
import com.ds.apollo.er.crawler.service.v2.GetStackTracesParameters;
import com.ds.apollo.er.crawler.service.v2.MaintenanceApi;
import com.ds.apollo.er.crawler.service.v2.SetCrawlerConfigurationParameters;
import com.ds.apollo.er.crawler.service.v2.SetLoggingConfigurationParameters;
import com.ds.apollo.er.crawler.service.v2.ThreadInfo;
import com.ds.apollo.er.crawler.service.v2.Validator;
import com.ds.apollo.er.crawler.util.EcoObjectHelper;
import com.google.common.net.MediaType;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaintenanceApiImpl implements MaintenanceApi {
  private static final Logger LOGGER = LoggerFactory.getLogger(MaintenanceApiImpl.class);

  @Nonnull
  private final CrawlServices crawlServices;

  public MaintenanceApiImpl(CrawlServices crawlServices) {
    super();
    // Each instance wraps exactly one CrawlServices, which every operation uses.
    this.crawlServices = Objects.requireNonNull(crawlServices, "crawlServices");
  }

  @Override
  public ApiResponse<CrawlerConfiguration> getCrawlerConfiguration(
      GetCrawlerConfigurationParameters params) throws ApiException {
    try {
      // params.toString() runs before validation, so null params raise NullPointerException here,
      // which the catch below turns into a 500 ApiException.
      LOGGER.debug("Received 'getCrawlerConfiguration' command [params='{}']", params.toString());
      // A validation failure throws ApiException with status 400, and the catch rethrows it
      // unchanged.
      assertParamsAreValid(new Validator.GetCrawlerConfigurationParametersValidator(), params);
      return ApiResponse.<CrawlerConfiguration>ok(this.crawlServices.getCrawlerConfiguration());
    } catch (Throwable e) {
      throw logErrorAndCreateApiException(e);
    }
  }

  @Override
  public ApiResponse<LoggingConfiguration> getLoggingConfiguration(
      GetLoggingConfigurationParameters params) throws ApiException {
    try {
      LOGGER.debug("Received 'getLoggingConfiguration' command [params='{}']", params.toString());
      assertParamsAreValid(new Validator.GetLoggingConfigurationParametersValidator(), params);
      return ApiResponse.<LoggingConfiguration>ok(this.crawlServices.getLoggingConfiguration());
    } catch (Throwable e) {
      throw logErrorAndCreateApiException(e);
    }
  }

  @Override
  public ApiResponse<Void> setCrawlerConfiguration(SetCrawlerConfigurationParameters params)
      throws ApiException {
    try {
      LOGGER.debug("Received 'setCrawlerConfiguration' command [params='{}']", params.toString());
      assertParamsAreValid(new Validator.SetCrawlerConfigurationParametersValidator(), params);
      this.crawlServices.setCrawlerConfiguration(params.getConfig());
      // Setter operations have no payload, so they answer ok with a null Void body.
      return ApiResponse.<Void>ok(null);
    } catch (Throwable e) {
      throw logErrorAndCreateApiException(e);
    }
  }

  @Override
  public ApiResponse<Void> setLoggingConfiguration(SetLoggingConfigurationParameters params)
      throws ApiException {
    try {
      LOGGER.debug("Received 'setLoggingConfiguration' command [params='{}']", params.toString());
      assertParamsAreValid(new Validator.SetLoggingConfigurationParametersValidator(), params);
      this.crawlServices.setLoggingConfiguration(params.getConfig());
      return ApiResponse.<Void>ok(null);
    } catch (Throwable e) {
      throw logErrorAndCreateApiException(e);
    }
  }

  @Override
  public ApiResponse<CrawlerStatus> getCrawlerStatus(GetCrawlerStatusParameters params)
      throws ApiException {
    try {
      LOGGER.debug("Received 'getCrawlerStatus' command [params='{}']", params.toString());
      assertParamsAreValid(new Validator.GetCrawlerStatusParametersValidator(), params);

      // The status answer combines the crawler status and the per-tenant statuses, and
      // CrawlApiV2AnswerFactory also receives the CrawlServices itself.
      return ApiResponse.<CrawlerStatus>ok(
          CrawlApiV2AnswerFactory.makeCrawlerStatus(this.crawlServices.getCrawlerStatus(),
              this.crawlServices.getTenantStatuses(), crawlServices));
    } catch (Throwable e) {
      throw logErrorAndCreateApiException(e);
    }
  }

  @Override
  public void getDianosticZipFile(GetDianosticZipFileParameters params, ApiResponseBuilder response)
      throws ApiException {
    try {
      LOGGER.debug("Received 'getDianosticZipFile' command [params='{}']", params.toString());
      assertParamsAreValid(new Validator.GetDianosticZipFileParametersValidator(), params);
      // The zip is written by CrawlServices straight into the output stream that the builder
      // supplies under the ZIP media type, limited by the requested number of log days and log
      // size in MB.
      response.writeResponseBytes(MediaType.ZIP, outputStream -> {
        crawlServices.createDiagnosticZipFile(params.getMaxLogsDays(), params.getMaxLogsSizeInMB(),
            outputStream);
      });
    } catch (Throwable e) {
      throw logErrorAndCreateApiException(e);
    }
  }

  @Override
  public ApiResponse<List<ThreadInfo>> getStackTraces(GetStackTracesParameters params)
      throws ApiException {
    try {
      LOGGER.debug("Received 'getStackTraces' command [params='{}']", params.toString());
      assertParamsAreValid(new Validator.GetStackTracesParametersValidator(), params);
      return ApiResponse.<List<ThreadInfo>>ok(this.crawlServices.getThreadInfoList());
    } catch (Throwable e) {
      throw logErrorAndCreateApiException(e);
    }
  }

  // ==========================================================================
  // PRIVATE METHODS
  // ==========================================================================

  private static final <T> void assertParamsAreValid(com.exalead.eco.Validator<T> validator, T object)
      throws ApiException {
    // Any Exception from validation, with its message, becomes ApiException status 400.
    try {
      EcoObjectHelper.validateAndThrowOnError(validator, object, "Invalid parameters");
    } catch (Exception e) {
      throw new ApiException(400, e.getMessage());
    }
  }

  /**
   * Every failure is logged at error level with its stack trace, including 400 validation
   * failures. Callers write "throw logErrorAndCreateApiException(e)", so the returned exception is
   * the one thrown. For example, IllegalStateException("x") yields ApiException(500, "x").
   */
  private static final ApiException logErrorAndCreateApiException(Throwable t) {
    LOGGER.error(t.getMessage(), t);
    // An Error is rethrown from inside the helper instead of being wrapped, so it is not reported
    // as a 500 response.
    if (t instanceof Error) {
      throw ((Error) t);
    }

    if (t instanceof ApiException) {
      return ((ApiException) t);
    }

    return new ApiException(500, t.getMessage());
  }
}
