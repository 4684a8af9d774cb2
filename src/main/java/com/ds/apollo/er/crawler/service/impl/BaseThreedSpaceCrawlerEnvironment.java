/*
 * Supplies the crawler's directories and tenant database factory when it runs inside a
 * Tomcat-hosted 3DSpace, and fixes all of its state in the constructor. The constructor derives a
 * container ID from the catalina.base system property and captures the user and temp directories.
 * It then builds a tenant database factory on localhost and reads the MX trace path through that
 * factory. The config and data set directories end in the container ID, so each Tomcat base
 * directory gets its own subtree, while logs sit under the trace path. Construction throws
 * IllegalStateException if catalina.base or the trace variable is missing or empty.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.crawler.utils.Strings;
import com.ds.apollo.er.crawler.ERCrawlerConstants.Crawler.DataDir.Component;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContextFactory;
import com.ds.apollo.er.crawler.service.impl.util.EnvironmentHelper;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseThreedSpaceCrawlerEnvironment implements ICrawlerEnvironment {
	
	/* ----------------------------------------------------------------------------------------------------------------
	 * Constants
	 * ---------------------------------------------------------------------------------------------------------------- */
	private static final Logger LOGGER = LoggerFactory.getLogger(BaseThreedSpaceCrawlerEnvironment.class);
	/**
	 * Name of the variable looked up through EnvironmentHelper; its value becomes the root of the
	 * log directory.
	 */
	private static final String ENV_VAR_MX_TRACE_FILE_PATH = "MX_TRACE_FILE_PATH";
	private static final String DB_CONTEXT_URL = "localhost";
	private static final String BASE_DIR_NAME = "er-crawler";
	
	/* ----------------------------------------------------------------------------------------------------------------
	 * Fields
	 * ---------------------------------------------------------------------------------------------------------------- */
	@Nonnull
	private final String crawlerContainerId;
	
	@Nonnull
	private final Path userDirPath;
	
	@Nonnull
	private final Path tmpDirPath;
	
	@Nonnull
	private final TenantDatabaseContextFactory tenantDbContextFactory;
	
	@Nonnull
	private final Path matrixTracePath;
	
	/* ----------------------------------------------------------------------------------------------------------------
	 * Constructors
	 * ---------------------------------------------------------------------------------------------------------------- */
	public BaseThreedSpaceCrawlerEnvironment() {
		// The container ID depends on this value, so an unset or empty catalina.base is rejected
		// before hashing; the SHA-256 gives a 64-character lowercase hex ID, so instances sharing
		// a base directory share config and data set directories.
		final String tomcatBaseDirPathString = System.getProperty("catalina.base");
		if ((tomcatBaseDirPathString == null) || tomcatBaseDirPathString.isEmpty()) {
			throw new IllegalStateException("Can't create 3DSpace crawler environment, catalina.base property is not set");
		}
		
		// Compute the container ID as the SHA-256 hash of catalina.base
		this.crawlerContainerId = Hashing.sha256().hashString(tomcatBaseDirPathString, StandardCharsets.UTF_8).toString();
		
		// Data directory paths
		this.userDirPath = Paths.get(System.getProperty("user.dir"));
		this.tmpDirPath = Paths.get(System.getProperty("java.io.tmpdir"));
		
		// Resolve tenant database context factory
		this.tenantDbContextFactory = new TenantDatabaseContextFactory(DB_CONTEXT_URL);
		
		// Resolve MX trace path
		final String mxTraceFilePathString = EnvironmentHelper.loadVariable(LOGGER, tenantDbContextFactory, ENV_VAR_MX_TRACE_FILE_PATH);
		// The factory must already exist here because the trace path is loaded through it; a null
		// or empty result stops construction.
		if ((mxTraceFilePathString == null) || mxTraceFilePathString.isEmpty()) {
			throw new IllegalStateException("Can't create 3DSpace crawler environment, " + ENV_VAR_MX_TRACE_FILE_PATH + " environment variable is not set or available");
		}
		this.matrixTracePath = Paths.get(mxTraceFilePathString);
	}
	
	/* ----------------------------------------------------------------------------------------------------------------
	 * Inherited methods
	 * ---------------------------------------------------------------------------------------------------------------- */
	
    @Override
    public Path getConfigDirPath() {    	
    	// Builds user.dir/.er-crawler/<config dir name>/<container ID>; only this path uses the
    	// leading dot, while the data set and log paths use er-crawler without it.
    	return this.userDirPath.resolve("." + BASE_DIR_NAME)
    							.resolve(Component.CONFIG.getDirName())
    							.resolve(this.crawlerContainerId);
    }

    @Override
    public Path getDataSetsRootDirPath() {
    	/** Note: data sets are kept under the tmp dir */
    	return this.tmpDirPath.resolve(BASE_DIR_NAME)
    							.resolve(Component.DATASETS.getDirName())
    							.resolve(this.crawlerContainerId);
    }
    
    /**
     * Rejects a null or empty activity, then nests it under the data set root, so activity "crawl"
     * gives <tmp>/er-crawler/<datasets dir name>/<container ID>/crawl.
     */
    @Override
    public Path getDataSetsDirPath(final String activity) {
    	Strings.requireNotNullOrEmpty(activity, "activity");
    	return getDataSetsRootDirPath().resolve(activity);
    }
    
    /**
     * Unlike config and data sets, this path carries no container ID, so instances given the same
     * trace path share one log directory.
     */
    @Override
    public Path getLogDirPath() {
    	return this.matrixTracePath.resolve(BASE_DIR_NAME)
    				.resolve(Component.LOG.getDirName());
    }
    
    public Path getMatrixTracePath() {
        return this.matrixTracePath;
    }
    
    @Override
    public TenantDatabaseContextFactory getTenantDatabaseContextFactory() {
    	return this.tenantDbContextFactory;
    }
    
    /**
     * This method and hasUpgradeStatus always throw UnsupportedOperationException, so callers
     * cannot query them in this environment.
     */
    @Override
    public boolean isCloudEnvironment() {
        throw new UnsupportedOperationException("not available");
    }

    public boolean hasUpgradeStatus() {
        throw new UnsupportedOperationException("not available");
    }
}
