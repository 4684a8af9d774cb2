// Stand-in for the ER maintenance API v2: the operations served under /er-crawler/api/2/maintenance/{operation}.
package com.ds.apollo.er.crawler.service.v2;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import java.util.List;

public interface MaintenanceApi {

    ApiResponse<CrawlerConfiguration> getCrawlerConfiguration(GetCrawlerConfigurationParameters params) throws ApiException;

    ApiResponse<LoggingConfiguration> getLoggingConfiguration(GetLoggingConfigurationParameters params) throws ApiException;

    ApiResponse<Void> setCrawlerConfiguration(SetCrawlerConfigurationParameters params) throws ApiException;

    ApiResponse<Void> setLoggingConfiguration(SetLoggingConfigurationParameters params) throws ApiException;

    ApiResponse<CrawlerStatus> getCrawlerStatus(GetCrawlerStatusParameters params) throws ApiException;

    void getDianosticZipFile(GetDianosticZipFileParameters params, ApiResponseBuilder response) throws ApiException;

    ApiResponse<List<ThreadInfo>> getStackTraces(GetStackTracesParameters params) throws ApiException;
}
