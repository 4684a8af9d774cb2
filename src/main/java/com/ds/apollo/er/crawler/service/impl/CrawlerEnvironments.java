/*
 * Picks the crawler environment at web app start from two servlet init parameters. When a crawl
 * configuration path is given, it builds a tenant database factory from the server connection
 * settings in that file. It then returns a directory-based environment if a data directory is also
 * given, and a user-dir based one otherwise. With no crawl configuration it falls back to
 * BaseThreedSpaceCrawlerEnvironment, which needs catalina.base.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.crawler.config.EnoviaServerConnectionConfigurationFactory;
import com.ds.apollo.er.crawler.DirectoryBasedCrawlerEnvironment;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.UserDirBasedCrawlerEnvironment;
import com.ds.apollo.er.crawler.config.CrawlConnectionsConfigurationHelper;
import com.ds.apollo.er.crawler.config.CrawlConnectionsConfigurationProtos;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContextFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletContext;

public class CrawlerEnvironments {

    public static final ICrawlerEnvironment newDefaultCrawlerEnvironment(final ServletContext servletContext) {
        // Both parameters are resolved before branching, so a data directory that does not exist
        // throws even when no crawl configuration is set and the value would go unused.
        final Path dataDirPath = tryResolveDataDirPath(servletContext);
        final Path crawlConfigPath = tryResolveCrawlConfigPath(servletContext);

        if (crawlConfigPath != null) {
            final CrawlConnectionsConfigurationProtos.EnoviaServerConnectionConfiguration enoviaServerInfo = EnoviaServerConnectionConfigurationFactory.make(crawlConfigPath);

            final TenantDatabaseContextFactory tenantDbContextFactory = new TenantDatabaseContextFactory(
                    CrawlConnectionsConfigurationHelper.getEnoviaServerUrl(enoviaServerInfo),
                    enoviaServerInfo.getContextUsername(),
                    enoviaServerInfo.getContextPassword(),
                    enoviaServerInfo.getContextRole(),
                    enoviaServerInfo.getUseUserAgentAuth());

            //A data directory was specified, use directory based crawler environment
            if (dataDirPath != null) {
                return new DirectoryBasedCrawlerEnvironment(dataDirPath, false, tenantDbContextFactory);
            } else { //Use basic crawler environment
                return new UserDirBasedCrawlerEnvironment(tenantDbContextFactory);
            }
        } else  {
            // In this branch any data directory parameter is ignored.
            return new BaseThreedSpaceCrawlerEnvironment();
        }

    }

    /**
     * Returns null when the context is null or the parameter is absent; a value naming a path that
     * does not exist throws RuntimeException rather than returning null.
     */
    private static final Path tryResolvePathFromServletInitParameter(final ServletContext servletContext, final ERCrawlerServiceConstants.InitParameter initParameter) {
        if (servletContext != null) {
            final String initParam = servletContext.getInitParameter(initParameter.getId());
            if (initParam != null) {
                final Path path = Paths.get(initParam);
                if (!Files.exists(path)) {
                    throw new RuntimeException("Invalid init parameter '" + initParameter.getId() + "' value: file '" + initParam + "' does not exist");
                }
                return path;
            }
        }
        return null;
    }

    private static final Path tryResolveDataDirPath(final ServletContext servletContext) {
        return tryResolvePathFromServletInitParameter(servletContext, ERCrawlerServiceConstants.InitParameter.DATA_DIR_PATH);
    }

    private static final Path tryResolveCrawlConfigPath(final ServletContext servletContext) {
        return tryResolvePathFromServletInitParameter(servletContext, ERCrawlerServiceConstants.InitParameter.CRAWL_CONFIG_PATH);
    }

    private CrawlerEnvironments() {
    }

}
