package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.er.crawler.config.ConfigurationManager;
import com.ds.apollo.er.crawler.config.IConfigurationManager;
import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfiguration;
import com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfigurationList;
import com.ds.apollo.er.crawler.service.v2.Validator;
import com.ds.apollo.er.crawler.util.EcoObjectHelper;
import com.ds.apollo.er.crawler.util.Strings;
import com.exalead.eco.ObjectMapper;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a crawler configuration manager that delegates crawler & logging configuration management to a {@link ConfigurationManager} and adds the crawl
 * configuration management. This class: - It uses a configured folder for the configurations (via the object so it is more generic than using "local" or
 * "data" folder); - It creates the folder if it does not exist; - It caches the tenant crawl configurations for future query; - It is thread-safe.
 */
@ThreadSafe
public class CrawlApiConfigurationManager implements IConfigurationManager {

  private static final Logger                  LOGGER                        = LoggerFactory.getLogger(CrawlApiConfigurationManager.class);

  /**
   * The name of the file, in the configuration directory, that holds the tenant crawl configuration list.
   */
  private static final String                  TENANT_CRAWL_CONFIG_FILE_NAME = "tenant-crawl-configurations.json";

  private static final ObjectMapper            OBJECT_MAPPER                 = new ObjectMapper();

  @Nonnull
  private final Path                           configDirPath;

  @Nonnull
  private final Path                           tenantCrawlConfigFilePath;

  @Nonnull
  private final IConfigurationManager          crawlerConfigManager;

  /**
   * The tenant crawl configuration list cache. Updates of this field must claim the {@link #tenantCrawlConfigListCacheLock}.
   */
  @Nullable
  private volatile TenantCrawlConfigurationList tenantCrawlConfigListCache   = null;

  /**
   * The tenant crawl configuration list cache lock.
   */
  @Nonnull
  private final Object                         tenantCrawlConfigListCacheLock = new Object();

  /**
   * Constructor.
   * 
   * @param configDirPathStr
   *            the path of the directory that is used to save the configurations. The directory will be created if it does not exist. It must not be
   *            {@code null} nor empty.
   * @param configuration
   *            the initial crawler configuration to set at startup. It must not be {@code null}.
   * @param loggingConfiguration
   *            the initial logging configuration to set at startup. It must not be {@code null}.
   */
  CrawlApiConfigurationManager(String configDirPathStr, CrawlerConfiguration configuration, LoggingConfiguration loggingConfiguration) {
    this(Paths.get(Strings.requireNotNullOrEmpty(configDirPathStr, "configDirPathStr")), configuration, loggingConfiguration);
  }

  /**
   * Constructor.
   * 
   * @param configDirPath
   *            the path of the directory that is used to save the configurations. The directory will be created if it does not exist. It must not be
   *            {@code null}.
   * @param configuration
   *            the initial crawler configuration to set at startup. It must not be {@code null}.
   * @param loggingConfiguration
   *            the initial logging configuration to set at startup. It must not be {@code null}.
   */
  CrawlApiConfigurationManager(Path configDirPath, CrawlerConfiguration configuration, LoggingConfiguration loggingConfiguration) {
    Objects.requireNonNull(configDirPath, "configDirPath");

    // Missing parent directories are created too. A failure is rethrown unchecked, so the manager
    // is never built without its directory.
    if (Files.notExists(configDirPath)) {
      try {
        Files.createDirectories(configDirPath);
      } catch (IOException e) {
        throw new RuntimeException("Failed to initialize config dir path '" + configDirPath.toAbsolutePath().toString() + "': " + e.getMessage(),
                                   e);
      }
    }

    this.configDirPath = configDirPath;
    // The tenant crawl file sits in the same directory as the files handled by the delegate
    // ConfigurationManager.
    this.tenantCrawlConfigFilePath = configDirPath.resolve(TENANT_CRAWL_CONFIG_FILE_NAME);
    // Crawler and logging configuration are fully delegated. This class itself reads and writes
    // only the tenant crawl file.
    this.crawlerConfigManager = new ConfigurationManager(this.configDirPath, configuration, loggingConfiguration);

    LOGGER.info("Initialized [configDirPath='{}']", this.configDirPath.toAbsolutePath().toString());
  }

  @Override
  public String getCrawlerId() {
    return this.crawlerConfigManager.getCrawlerId();
  }

  @Override
  public com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration getCrawlerConfiguration() {
    return this.crawlerConfigManager.getCrawlerConfiguration();
  }

  @Override
  public com.ds.apollo.er.crawler.config.v2.LoggingConfiguration getLoggingConfiguration() {
    return this.crawlerConfigManager.getLoggingConfiguration();
  }

  /**
   * Gets the tenant crawl configuration list.
   * 
   * @return the tenant crawl configuration list. It never returns {@code null}.
   * @throws RuntimeException
   *             if an error occurs.
   */
  public TenantCrawlConfigurationList getTenantCrawlConfigurationList() {
    // Optimistic locking
    TenantCrawlConfigurationList tenantCrawlConfigListCache = this.tenantCrawlConfigListCache;
    // Double-checked locking. The volatile field is read once into a local so the null check and
    // the returned copy use the same instance even if another thread replaces the cache in
    // between.
    if (tenantCrawlConfigListCache == null) {
      // Pessimistic locking
      synchronized (this.tenantCrawlConfigListCacheLock) {
        // Re-read under the lock, because another thread may have loaded the list while this one
        // waited.
        tenantCrawlConfigListCache = this.tenantCrawlConfigListCache;
        if (tenantCrawlConfigListCache == null) {
          // A missing file yields an empty list, which must still pass validation before it is
          // cached.
          tenantCrawlConfigListCache = new TenantCrawlConfigurationList();
          if (Files.exists(this.tenantCrawlConfigFilePath)) {
            try (Reader reader = Files.newBufferedReader(this.tenantCrawlConfigFilePath)) {
              tenantCrawlConfigListCache = OBJECT_MAPPER.deserialize(reader, TenantCrawlConfigurationList.class);
            } catch (IOException e) {
              throw new RuntimeException("Failed to read tenant crawl configuration list '" + this.tenantCrawlConfigFilePath.toAbsolutePath().toString() + "': " + e.getMessage(), e);
            }
          }
          // If the stored file fails validation, this throws before the cache is set, so the cache
          // stays null and the next call reads the file again.
          assertTenantCrawlConfigListIsValid(tenantCrawlConfigListCache);
          setTenantCrawlConfigListCache(tenantCrawlConfigListCache);
        }
      }
    }

    // The cached instance is never handed out. Callers, including the change functions run by
    // setTenantCrawlConfigurationList, always work on the result of copy().
    return tenantCrawlConfigListCache.copy();
  }

  /**
   * Registers or updates a tenant crawl configuration.
   * 
   * @param configuration
   *            the tenant crawl configuration to register or update. It must not be {@code null}.
   * @throws RuntimeException
   *             if the configuration is not valid or if an error occurs.
   */
  public void registerOrUpdateTenantCrawlConfiguration(final TenantCrawlConfiguration configuration) {
    // An entry with the same tenant and activity is removed, then the new one is appended. An
    // update therefore moves the entry to the end of the list, and at most one entry per pair is
    // kept.
    setTenantCrawlConfigurationList(list -> {
      List<TenantCrawlConfiguration> configurations;
      if (list.getConfigurations() != null) {
        // Edits are made on a fresh ArrayList and installed with setConfigurations, never applied
        // to the list returned by getConfigurations().
        configurations = new ArrayList<>(list.getConfigurations());
        // Remove current configuration
        removeTenantCrawlConfigurationFromList(configurations, configuration.getTenant(), configuration.getActivity());
      } else {
        configurations = new ArrayList<>();
      }
      // Add our configuration
      configurations.add(configuration);
      list.setConfigurations(configurations);
    });
  }

  @Override
  public void setCrawlerConfiguration(com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration configuration) {
    this.crawlerConfigManager.setCrawlerConfiguration(configuration);
  }

  @Override
  public void setLoggingConfiguration(com.ds.apollo.er.crawler.config.v2.LoggingConfiguration configuration) {
    this.crawlerConfigManager.setLoggingConfiguration(configuration);

  }

  /**
   * Unregisters a tenant crawl configuration.
   * 
   * @param tenant
   *            the tenant. It must not be {@code null} or empty.
   * @param activity
   *            the activity. It must not be {@code null} or empty.
   * @throws RuntimeException
   *             if the tenant crawl configuration is not found or if an error occurs.
   */
  public void unregisterTenantCrawlConfiguration(final String tenant, final String activity) {
    // The exception is thrown inside the change function, before the timestamp, validation and
    // save, so unregistering an unknown pair changes neither the file nor the cache.
    setTenantCrawlConfigurationList(list -> {
      List<TenantCrawlConfiguration> configurations;
      if (list.getConfigurations() != null) {
        configurations = new ArrayList<>(list.getConfigurations());
      } else {
        configurations = null;
      }
      // A null configuration list and a pair that is not present are treated alike, as an unknown
      // configuration.
      if ((configurations == null) || !removeTenantCrawlConfigurationFromList(configurations, tenant, activity)) {
        throw new UnknownTenantCrawlConfigurationException(tenant);
      }
      // Update list
      list.setConfigurations(configurations);
    });
  }

  /**
   * Sets a tenant crawl configuration list cache.
   * 
   * @param tenantCrawlConfigListCache
   *            the tenant crawl configuration list cache to set. It must not be {@code null}.
   */
  private void setTenantCrawlConfigListCache(TenantCrawlConfigurationList tenantCrawlConfigListCache) {
    LOGGER.debug("Set tenant crawl configuration list cache [config.lastModifiedTimeInEpochMilli='{}']",
                 tenantCrawlConfigListCache.getLastModificationTimeInEpochMilli());

    this.tenantCrawlConfigListCache = tenantCrawlConfigListCache;
  }

  /**
   * Sets a tenant crawl configuration list.
   * 
   * @param changeTenantCrawlConfigList
   *            the method that modifies the tenant crawl configuration list.
   * @throws RuntimeException
   *             if an error occurs.
   */
  private void setTenantCrawlConfigurationList(ChangeTenantCrawlConfigurationList changeTenantCrawlConfigList) {
    Objects.requireNonNull(changeTenantCrawlConfigList, "changeTenantCrawlConfigList");

    // The whole read-modify-write runs under the same lock as the lazy load, so concurrent
    // register and unregister calls are serialized. The nested synchronized block inside
    // getTenantCrawlConfigurationList re-enters the lock this thread already holds.
    synchronized (this.tenantCrawlConfigListCacheLock) {
      TenantCrawlConfigurationList tenantCrawlConfigList = this.getTenantCrawlConfigurationList();
      if (tenantCrawlConfigList == null) {
        tenantCrawlConfigList = new TenantCrawlConfigurationList();
      }

      // Change list
      changeTenantCrawlConfigList.change(tenantCrawlConfigList);

      // The timestamp is set after the change and before validation, so the saved file and the
      // cache carry the same time.
      long nowEpochMilli = Instant.now().toEpochMilli();
      tenantCrawlConfigList.setLastModificationTimeInEpochMilli(nowEpochMilli);

      // Validation runs before anything is written. If the change function or the validator
      // throws, the file and the cache are both left as they were.
      assertTenantCrawlConfigListIsValid(tenantCrawlConfigList);
      // The file is rewritten in place. If writing throws, the exception propagates before the
      // cache update below, so the cache keeps the previous list.
      try (Writer writer = Files.newBufferedWriter(this.tenantCrawlConfigFilePath)) {
        OBJECT_MAPPER.serialize(writer, tenantCrawlConfigList);
      } catch (IOException e) {
        throw new RuntimeException("Failed to save tenant crawl configuration list '" + this.tenantCrawlConfigFilePath.toAbsolutePath().toString() + "': " + e.getMessage(), e);
      }
      // The cache is replaced only after a successful save, so it matches what was written to the
      // file.
      setTenantCrawlConfigListCache(tenantCrawlConfigList);
    }
  }

  /**
   * Removes a tenant crawl configuration from a list.
   * 
   * @param list
   *            the tenant crawl configuration list from which to remove the tenant crawl configuration. It must not be {@code null} and must not contain
   *            {@code null}.
   * @param tenant
   *            the tenant to remove. It must not be {@code null} or empty.
   * @param activity
   *            the activity to remove. It must not be {@code null} or empty.
   * @return {@code true} if the tenant crawl configuration is successfully removed, {@code false} if not found.
   */
  private static boolean removeTenantCrawlConfigurationFromList(List<TenantCrawlConfiguration> list, String tenant, String activity) {
    Strings.requireNotNullOrEmpty(tenant, "tenant");
    Strings.requireNotNullOrEmpty(activity, "activity");

    // Only the first match is removed. This relies on the one-entry-per-pair rule that
    // registerOrUpdateTenantCrawlConfiguration keeps.
    for (Iterator<TenantCrawlConfiguration> iterator = list.iterator(); iterator.hasNext();) {
      TenantCrawlConfiguration tenantCrawlConfig = iterator.next();
      // Calling equals on the argument means entries whose tenant or activity is null simply do
      // not match.
      if (tenant.equals(tenantCrawlConfig.getTenant()) && activity.equals(tenantCrawlConfig.getActivity())) {
        iterator.remove();
        return true;
      }
    }

    return false;
  }

  /**
   * Assert that a tenant crawl configuration list is valid.
   * 
   * @param tenantCrawlConfigList
   *            the tenant crawl configuration list to validate.
   * @throws RuntimeException
   *             if the tenant crawl configuration list is not valid.
   */
  private static final void assertTenantCrawlConfigListIsValid(TenantCrawlConfigurationList tenantCrawlConfigList) {
    Objects.requireNonNull(tenantCrawlConfigList, "tenantCrawlConfigList");

    // Validate
    EcoObjectHelper.validateAndThrowOnError(new Validator.TenantCrawlConfigurationListValidator(),
                                            tenantCrawlConfigList,
                                            "Invalid tenant crawl configuration list");
  }

  /**
   * The interface to implements to modify the tenant crawl configuration list.
   */
  private interface ChangeTenantCrawlConfigurationList {

    /**
     * Called with the cache lock held, on a copy of the list. Throwing from here aborts the save.
     */
    void change(TenantCrawlConfigurationList tenantCrawlConfigList);
  }
}
