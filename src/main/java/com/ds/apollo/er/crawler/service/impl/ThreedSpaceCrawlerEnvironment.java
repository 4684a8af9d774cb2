/*
 * Builds a crawler environment that adds registry, messaging and pod settings on top of a base
 * environment, delegating every path and database-factory query to that base. The constructor
 * reads three variables through EnvironmentHelper with the base environment's tenant database
 * context factory. The passport URL and registry URL are mandatory and fail construction with
 * IllegalStateException, while the pod definition name is optional and decides the cloud and
 * upgrade-status flags. After the registry client is configured, pod messaging info is loaded from
 * the global tenant's database, and a failure there only leaves it null.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.dassault_systemes.registry.client.RegistryClient;
import com.ds.apollo.er.crawler.ERCrawlerConstants;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContextFactory;
import com.ds.apollo.er.crawler.service.impl.util.EnvironmentHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreedSpaceCrawlerEnvironment implements ICrawlerEnvironment {
	
    // -- BEGIN Static members ---------------------------------------------------------------
	private static final Logger LOGGER = LoggerFactory.getLogger(ThreedSpaceCrawlerEnvironment.class);
	
    private static final String ENV_VAR_REGISTRY_URL = "REGISTRY_URL";
    private static final String ENV_VAR_PASSPORT_URL = "PASSPORT_URL";
    private static final String ENV_VAR_POD_DEFINITION_NAME = "PodDefinitionName";
    /**
     * Fixed set of pod definition names for which hasUpgradeStatus reports true; wrapped as
     * unmodifiable so it cannot change after class initialization.
     */
    private static final Set<String> POD_WITH_UPGRADE_STATUS;
	// -- END Static members -----------------------------------------------------------------
    static {
        Set<String> podWithUpgradeStatus = new HashSet<>();
        podWithUpgradeStatus.add("EV6MTNDB");
        podWithUpgradeStatus.add("EV6MTNDBACAD");
        POD_WITH_UPGRADE_STATUS = Collections.unmodifiableSet(podWithUpgradeStatus);
    }
    
    // -- BEGIN Fields -----------------------------------------------------------------------
    @Nonnull
    private final BaseThreedSpaceCrawlerEnvironment baseEnvironment;
    @Nonnull
    private final RegistryClient registryClient;
    /**
     * Null when loading from the database failed; callers of getPodMessagingInfo must handle that.
     */
    @Nullable
    private final PodMessagingInfo podMessagingInfo;
    /**
     * True when a non-empty pod definition name was found.
     */
    private final boolean cloudEnvironment;
    private final boolean hasUpgradeStatus;
	// -- END Fields -------------------------------------------------------------------------
    
    // -- BEGIN Ctor. --------------------------------------------------------------------------
    public ThreedSpaceCrawlerEnvironment(BaseThreedSpaceCrawlerEnvironment baseEnvironment) {
        this.baseEnvironment = Objects.requireNonNull(baseEnvironment, "baseEnvironment");
        
        URL passportUrl = null;
        try {
			String passportUrlAsStr = EnvironmentHelper.loadVariable(
					LOGGER, 
					baseEnvironment.getTenantDatabaseContextFactory(), 
					ENV_VAR_PASSPORT_URL);
			// A missing or empty passport URL aborts construction before any other variable is
			// read.
			if( null == passportUrlAsStr || passportUrlAsStr.isEmpty() ) {
				throw new IllegalStateException("Can't create 3DSpace crawler environment, "
						+ ENV_VAR_PASSPORT_URL + " environment variable is not set or available");
			}
            passportUrl = new URL(passportUrlAsStr);
        } catch( MalformedURLException malformedUrl ) {
            throw new IllegalStateException("URL provided in environment variable '" 
                    + ENV_VAR_PASSPORT_URL + "' is not valid: '" + malformedUrl.getMessage() 
                    + "'", malformedUrl);
        }

		String podDefinitionName = EnvironmentHelper.loadVariable(
                LOGGER, 
                baseEnvironment.getTenantDatabaseContextFactory(),
                ENV_VAR_POD_DEFINITION_NAME);
        // A missing pod definition name is not an error; it only marks the environment as
        // non-cloud.
        if( null != podDefinitionName && !podDefinitionName.isEmpty() ) {
			this.cloudEnvironment = true;
        } else {
			this.cloudEnvironment = false;
        }
        // The set is backed by a HashSet, so contains accepts a null name, and a missing pod name
        // simply yields false.
        this.hasUpgradeStatus = POD_WITH_UPGRADE_STATUS.contains(podDefinitionName);
        
        String registryUrl = EnvironmentHelper.loadVariable(
				LOGGER, 
				baseEnvironment.getTenantDatabaseContextFactory(), 
				ENV_VAR_REGISTRY_URL);
		if( null == registryUrl || registryUrl.isEmpty() ) {
			throw new IllegalStateException("Can't create 3DSpace crawler environment, "
					+ ENV_VAR_REGISTRY_URL + " environment variable is not set or available");
		}
		// The instance returned by getInstance gets the registry URL before being stored, so it is
		// configured before anything can reach it through getRegistryClient.
		RegistryClient registryClient = RegistryClient.getInstance();
		registryClient.setUrl(registryUrl);
		LOGGER.info("RegistryClient initialized with URL '{}'", registryUrl);
		this.registryClient = registryClient;

        // Runs last because it needs the passport URL and pod name resolved above; it catches any
        // Exception, so construction goes on even without messaging info.
        this.podMessagingInfo = loadPodMessagingInfo(
                baseEnvironment.getTenantDatabaseContextFactory(), passportUrl, podDefinitionName);
    }
    // -- END Ctor. ----------------------------------------------------------------------------
    
	// -- BEGIN ICrawlerEnvironment methods -----------------------------------------------------
	@Override
	public Path getConfigDirPath() { return baseEnvironment.getConfigDirPath(); }

	@Override
	public Path getDataSetsRootDirPath() { return baseEnvironment.getDataSetsRootDirPath(); }

	@Override
	public Path getDataSetsDirPath(String dataSetsFolderName) { return baseEnvironment.getDataSetsDirPath(dataSetsFolderName); }

	@Override
	public Path getLogDirPath() { return baseEnvironment.getLogDirPath(); }

	public Path getMatrixTracePath() { return baseEnvironment.getMatrixTracePath(); }

	@Override
	public TenantDatabaseContextFactory getTenantDatabaseContextFactory() { return baseEnvironment.getTenantDatabaseContextFactory(); }

	@Override
	public boolean isCloudEnvironment() {
		return this.cloudEnvironment;
	}
	// -- END ICrawlerEnvironment methods -------------------------------------------------------

	// -- BEGIN 3DSpace specific methods ------------------------------------------------------
	public boolean hasUpgradeStatus() {
		return hasUpgradeStatus;
	}
	
    public RegistryClient getRegistryClient() {
        return registryClient;
    }
    
    public PodMessagingInfo getPodMessagingInfo() {
        return podMessagingInfo;
    }
	// -- END 3DSpace specific methods --------------------------------------------------------

    // -- BEGIN Private methods ----------------------------------------------------------------
    private static final PodMessagingInfo loadPodMessagingInfo(
            TenantDatabaseContextFactory dbContextFactory, URL passportUrl, 
            String podDefinitionName) {
        // Try-with-resources closes the global tenant context whether loading succeeds or fails.
        try (TenantDatabaseContext globalDbContext = dbContextFactory.makeContext(ERCrawlerConstants.GLOBAL_TENANT)) {
            PodMessagingInfo podMessagingInfo = PodMessagingInfo.load(
                    globalDbContext, 
                    passportUrl, 
                    podDefinitionName);
                        
            // Builds one tab-indented name='value' line per property (podId, messagingUrl,
            // messagingService) for the log message below.
            StringBuilder messagingPropStrBuilder = new StringBuilder();
            messagingPropStrBuilder.append("\t");
            messagingPropStrBuilder.append("podId='");
            messagingPropStrBuilder.append(podMessagingInfo.getPodId());
            messagingPropStrBuilder.append("'");
            messagingPropStrBuilder.append(System.lineSeparator());
            messagingPropStrBuilder.append("\t");
            messagingPropStrBuilder.append("messagingUrl='");
            messagingPropStrBuilder.append(podMessagingInfo.getMessagingUrl());
            messagingPropStrBuilder.append("'");
            messagingPropStrBuilder.append(System.lineSeparator());
            messagingPropStrBuilder.append("\t");
            messagingPropStrBuilder.append("messagingService='");
            messagingPropStrBuilder.append(podMessagingInfo.getMessagingService());
            messagingPropStrBuilder.append("'");
            messagingPropStrBuilder.append(System.lineSeparator());
            // In SLF4J, '{{}' prints a literal '{' followed by the first argument, and '{}}'
            // prints an argument followed by '}', so the property block appears wrapped in braces
            // on its own lines.
            LOGGER.info("Loaded pod messaging infos from DB {{}{}{}}", System.lineSeparator(), messagingPropStrBuilder.toString(), System.lineSeparator());
            return podMessagingInfo;
        } catch (Exception ex) {
            // Any exception, including a failure to open the database context, is logged only at
            // debug level and turned into a null result.
            LOGGER.debug("An error happened while loading pod messaging infos from DB: '{}'", ex.getMessage(), ex);
            return null;
        }
    }
    // -- END Private methods ------------------------------------------------------------------
}
