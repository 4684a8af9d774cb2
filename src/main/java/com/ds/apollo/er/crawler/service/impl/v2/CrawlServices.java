/*
 * Exposes one service object over a lazily built crawler: tenant registration, crawl start, stop
 * and monitoring, status and statistics queries, logging and crawler configuration, thread dumps
 * and a diagnostic zip. Every crawl and status method checks its arguments and then calls the
 * shared crawler that getOrCreateCrawler builds on first use. The crawler is rebuilt from the
 * configuration manager, so the manager is updated before the crawler whenever both change. Two
 * locks guard shared state: tenantConfigurationLock serializes tenant registration changes, and
 * crawlerLock guards creating, replacing and closing the crawler. When both are held, the tenant
 * lock is always taken first.
 */
package com.ds.apollo.er.crawler.service.impl.v2;

import static com.ds.apollo.crawler.utils.Strings.requireNotNullOrEmpty;
import static java.util.Objects.requireNonNull;

import com.ds.apollo.crawler.service.v2.CrawlStrategy;
import com.ds.apollo.er.crawler.Crawler;
import com.ds.apollo.er.crawler.ERCrawlerConstants;
import com.ds.apollo.er.crawler.ICrawler;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.ICrawlerStatus;
import com.ds.apollo.er.crawler.ITenantStatus;
import com.ds.apollo.er.crawler.TenantNotRegisteredException;
import com.ds.apollo.er.crawler.config.IndexDataModelFactory;
import com.ds.apollo.er.crawler.config.LoggingConfigurationHelper;
import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContextsTLCache;
import com.ds.apollo.er.crawler.db.tenant.TenantStats;
import com.ds.apollo.er.crawler.dset.CrawlDataSetHtmlGenerator;
import com.ds.apollo.er.crawler.job.status.CrawlJobStatus;
import com.ds.apollo.er.crawler.logging.LoggingHelper;
import com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfiguration;
import com.ds.apollo.er.crawler.service.config.v2.TenantCrawlConfigurationList;
import com.ds.apollo.er.crawler.service.impl.PlatformServices;
import com.ds.apollo.er.crawler.service.impl.ThreedSpaceCrawlerEnvironment;
import com.ds.apollo.er.crawler.service.v2.ThreadInfo;
import com.ds.apollo.er.crawler.service.v2.Trace;
import com.ds.apollo.er.crawler.util.LenientFileHelper;
import com.ds.apollo.er.crawler.util.ZipHelper;
import com.exalead.apollo.datamodel.api.DataModelFragment;

import freemarker.template.TemplateException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrawlServices implements Closeable, ITenantStatsProvider {

    @Nonnull
    private static final Logger LOGGER = LoggerFactory.getLogger(CrawlServices.class);
    
    /**
     * Prefix for the temporary directory that createDiagnosticZipFile fills, zips and then
     * deletes.
     */
    @Nonnull
    private static final String TMP_DIAG_FILE_PREFIX = "er-crawler-diag-";

    @Nonnull
    private final ICrawlerEnvironment crawlerEnvironment;

    /**
     * Non-null only when the environment is a ThreedSpaceCrawlerEnvironment; close() checks for
     * null before closing it.
     */
    @Nullable
    private final PlatformServices platformServices;

    @Nonnull
    private final CrawlApiConfigurationManager configManager;

    /**
     * Built once in the constructor and shared by every endpoint-making lambda, including those
     * created when a replaced crawler is rebuilt.
     */
    @Nonnull
    private final CrawlEndPointFactory crawlEndPointFactory;

    /**
     * Held while a tenant registration is written to configManager and applied to the crawler, so
     * two concurrent changes cannot leave the manager and the crawler in different orders.
     */
    @Nonnull
    private final Object tenantConfigurationLock = new Object();

    /**
     * Guards creation, replacement and closing of the crawler field; getOrCreateCrawler reads the
     * field without it first and locks only when the field is null.
     */
    @Nonnull
    private final Object crawlerLock = new Object();

    /**
     * Volatile so that the unlocked read in getOrCreateCrawler sees a fully built crawler
     * published by another thread; set to null by setCrawlerConfiguration to force a rebuild.
     */
    @Nullable
    private volatile ICrawler crawler = null;

    public CrawlServices(@Nonnull final ICrawlerEnvironment crawlerEnvironment, @Nonnull final CrawlApiConfigurationManager configManager) {
        this.crawlerEnvironment = requireNonNull(crawlerEnvironment, "crawlerEnvironment");
        this.configManager = requireNonNull(configManager, "configManager");
        // Platform services can only be built from the registry client and messaging info of that
        // environment subtype; any other environment leaves the field null, and the endpoint
        // factory receives that null.
        if (this.crawlerEnvironment instanceof ThreedSpaceCrawlerEnvironment) {
            final ThreedSpaceCrawlerEnvironment threedSpaceCrawlerEnvironment = (ThreedSpaceCrawlerEnvironment) this.crawlerEnvironment;
            this.platformServices = new PlatformServices(this.configManager.getCrawlerId(),
                        threedSpaceCrawlerEnvironment.getRegistryClient(),
                    threedSpaceCrawlerEnvironment.getPodMessagingInfo()
                    );
        }
        else {
            this.platformServices = null;
        }
        this.crawlEndPointFactory = new CrawlEndPointFactory(this.crawlerEnvironment, this.platformServices);
        // Builds the database context factory only to read its server URL for this log line.
        LOGGER.info("Initialized crawl services [enoviaServerUrl='{}']", crawlerEnvironment.getTenantDatabaseContextFactory().getEnoviaServerUrl());
    }

    @Override
    public void close() throws IOException {
        // Closing under crawlerLock keeps setCrawlerConfiguration or getOrCreateCrawler from
        // swapping the instance while it is being closed.
        synchronized (this.crawlerLock) {
            if (crawler != null) {
                try {
                    crawler.close();
                }
                catch (Exception ex) {
                    // A failure is logged rather than rethrown so that platform services below
                    // still get closed.
                    LOGGER.error("An error happened while closing crawler", ex);
                }
            }
        }
        if (this.platformServices != null) {
            try {
                platformServices.close();
            }
            catch (Exception ex) {
                LOGGER.error("An error happened while closing platform services", ex);
            }
        }
        LOGGER.info("Closed crawl services");
    }

    @Nonnull
    public ICrawlerEnvironment getCrawlerEnvironment() {
        return this.crawlerEnvironment;
    }

    @Nonnull
    public ICrawlerStatus getCrawlerStatus() {
        // Like every delegating method here, the first call builds the crawler if none exists yet.
        return getOrCreateCrawler().getStatus();
    }

    @Nonnull
    public List<DataModelFragment> getDataModelFragments(@Nonnull String tenant, boolean useText) {
        requireNotNullOrEmpty(tenant, "tenant");
        // The try-with-resources closes the context cache even when listing fails; an IOException
        // from listing or from close is rethrown unchecked.
        try (TenantDatabaseContextsTLCache contexts = new TenantDatabaseContextsTLCache(crawlerEnvironment.getTenantDatabaseContextFactory())) {
            Set<DataModelFragment> fragments = IndexDataModelFactory.listDataModelFragments(contexts.getTenantDatabaseContext(tenant), useText);
            // Copies the set into a new list, so the list order is the set's iteration order and
            // callers can modify it freely.
            return new ArrayList<>(fragments);
        }
        catch (final IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    public void registerOrUpdateTenant(@Nonnull final TenantCrawlConfiguration tenantCrawlConfiguration) {
        requireNonNull(tenantCrawlConfiguration, "tenantCrawlConfiguration");
        // The manager is updated before the crawler; if the crawler is later rebuilt,
        // createCrawler replays this registration from the manager.
        synchronized (this.tenantConfigurationLock) {
            this.configManager.registerOrUpdateTenantCrawlConfiguration(tenantCrawlConfiguration);
            // The local variable shadows the field so that the lambda below captures this exact
            // instance and takes its id from it, even if the field is replaced later.
            final ICrawler crawler = getOrCreateCrawler();
            // Passes a function rather than endpoints: each crawlEndPointId given to it yields an
            // endpoint made from the tenant and its endpoint configuration.
            crawler.registerOrUpdateTenant(tenantCrawlConfiguration.getTenant(), tenantCrawlConfiguration.getActivity(),
                    crawlEndPointId -> this.crawlEndPointFactory.make(crawler.getId(), crawlEndPointId,
                            tenantCrawlConfiguration.getTenant(), tenantCrawlConfiguration.getCrawlConfiguration().getCrawlEndPointConfiguration()));
        }
    }

    public boolean isCrawlJobDone(@Nonnull final String crawlJobId, @Nonnull final String tenant) {
        requireNotNullOrEmpty(crawlJobId, "crawlJobId");
        requireNotNullOrEmpty(tenant, "tenant");
        return getOrCreateCrawler().isCrawlJobDone(crawlJobId, tenant);
    }

    public void monitorCrawl(@Nonnull final String crawlJobId, @Nonnull final String tenant) {
        requireNotNullOrEmpty(crawlJobId, "crawlJobId");
        requireNotNullOrEmpty(tenant, "tenant");
        getOrCreateCrawler().monitorCrawl(crawlJobId, tenant);
    }

    @Nonnull
    public String startCrawl(@Nonnull final String tenant, @Nonnull final String activity, @Nonnull final CrawlStrategy crawlStrategy, @Nullable final Map<String, String> userData) {
        requireNotNullOrEmpty(tenant, "tenant");
        requireNotNullOrEmpty(activity, "activity");
        requireNonNull(crawlStrategy, "crawlStrategy");
        // Double dispatch: the strategy calls back into the launcher, which holds the crawler,
        // tenant, activity, factory and optional user data; the returned string is whatever accept
        // yields.
        return crawlStrategy.accept(new CrawlStrategyLauncher(getOrCreateCrawler(), tenant, activity, this.crawlEndPointFactory, userData));
    }

    @Nonnull
    public String startMonitoredCrawl(@Nonnull final String tenant, @Nonnull final String activity, @Nonnull final CrawlStrategy crawlStrategy, long pollingPeriod, @Nullable final Map<String, String> userData) {
        requireNotNullOrEmpty(tenant, "tenant");
        requireNotNullOrEmpty(activity, "activity");
        requireNonNull(crawlStrategy, "crawlStrategy");
        // Same as startCrawl, except that the launcher also carries the polling period; the period
        // is not validated here.
        return crawlStrategy.accept(new MonitoredCrawlStrategyLauncher(getOrCreateCrawler(), tenant, activity, pollingPeriod, this.crawlEndPointFactory, userData));
    }

    public void stopCrawl(@Nonnull final String crawlJobId, @Nonnull final String tenant) {
        requireNotNullOrEmpty(crawlJobId, "crawlJobId");
        requireNotNullOrEmpty(tenant, "tenant");
        getOrCreateCrawler().stopCrawl(crawlJobId, tenant);
    }

    public void unregisterTenant(@Nonnull final String tenant, @Nonnull final String activity) {
        requireNotNullOrEmpty(tenant, "tenant");
        requireNotNullOrEmpty(activity, "activity");
        // Same order as registration, the manager first and then the crawler, under the same lock
        // so the two stay in step.
        synchronized (this.tenantConfigurationLock) {
            this.configManager.unregisterTenantCrawlConfiguration(tenant, activity);
            getOrCreateCrawler().unregisterTenant(tenant, activity);
        }
    }

    public void deleteCrawlResources(@Nonnull final String tenant, @Nonnull final String activity) {
        requireNotNullOrEmpty(tenant, "tenant");
        requireNotNullOrEmpty(activity, "activity");
        getOrCreateCrawler().deleteCrawlResources(tenant, activity);
    }

    public void moveCrawlResources(@Nonnull final String tenant, @Nonnull final String srcActivity, @Nonnull final String destActivity) {
        requireNotNullOrEmpty(tenant, "tenant");
        requireNotNullOrEmpty(srcActivity, "srcActivity");
        requireNotNullOrEmpty(destActivity, "destActivity");
        getOrCreateCrawler().moveCrawlResources(tenant, srcActivity, destActivity);
    }

    @Nonnull
    public ITenantStatus getTenantStatus(@Nonnull final String tenant, @Nonnull final String activity) {
        requireNotNullOrEmpty(tenant, "tenant");
        requireNotNullOrEmpty(activity, "activity");
        return getOrCreateCrawler().getTenantStatus(tenant, activity);
    }

    @Nonnull
    public List<ITenantStatus> getTenantStatuses() {
        // Passes false for the flag the crawler takes, and the activity overload and
        // getTenantsStats do the same.
        return getOrCreateCrawler().getTenantStatuses(false);
    }

    @Nonnull
    public Map<String, ITenantStatus> getTenantStatuses(@Nonnull final String activity) {
        requireNotNullOrEmpty(activity, "activity");
        return getOrCreateCrawler().getTenantStatuses(activity, false);
    }

    @Nonnull
    @Override
    public TenantStats getTenantStats(@Nonnull final String tenant, @Nonnull final String activity) {
        requireNotNullOrEmpty(tenant, "tenant");
        requireNotNullOrEmpty(activity, "activity");
        return getOrCreateCrawler().getTenantStats(tenant, activity);
    }

    @Nonnull
    public Map<String, TenantStats> getTenantsStats(@Nonnull final String activity) {
        requireNotNullOrEmpty(activity, "activity");
        return getOrCreateCrawler().getTenantStats(activity, false);
    }

    @Nonnull
    public List<CrawlJobStatus> getCrawlJobsStatuses(@Nonnull String tenant) {
        requireNotNullOrEmpty(tenant, "tenant");
        return getOrCreateCrawler().getStatus().getCrawlJobsStatuses(tenant);
    }

    @Nullable
    public CrawlJobStatus getCrawlJobStatus(@Nonnull final String crawlJobId) {
        requireNotNullOrEmpty(crawlJobId, "crawlJobId");
        return getOrCreateCrawler().getStatus().getCrawlJobStatus(crawlJobId);
    }

    @Nullable
    public TenantCrawlConfigurationList getRegisteredCrawlConfigurations(@Nonnull final String activity) {
        requireNotNullOrEmpty(activity, "activity");
        // Result keeps only configurations whose activity equals the argument, while the
        // modification time is copied from the full list. For example, a list of three
        // configurations, two of them for "A", yields those two with the full list's timestamp.
        final TenantCrawlConfigurationList allConfigurationList = this.configManager.getTenantCrawlConfigurationList();
        final List<TenantCrawlConfiguration> filterConfigurations = new ArrayList<>();
        for (final TenantCrawlConfiguration configuration : allConfigurationList.getConfigurations())
        {
            if (activity.equals(configuration.getActivity()))
            {
                filterConfigurations.add(configuration);
            }
        }
        return new TenantCrawlConfigurationList() //
                .withConfigurations(filterConfigurations) //
                .withLastModificationTimeInEpochMilli(allConfigurationList.getLastModificationTimeInEpochMilli());
    }

    @Nullable
    public TenantCrawlConfiguration getRegisteredCrawlConfiguration(@Nonnull final String tenant, @Nonnull final String activity) {
        requireNotNullOrEmpty(tenant, "tenant");
        requireNotNullOrEmpty(activity, "activity");
        final TenantCrawlConfigurationList tenantConfigurationList = this.configManager.getTenantCrawlConfigurationList();
        // With no list stored, an unknown tenant is reported the same way as one with no matching
        // entry.
        if (tenantConfigurationList == null) {
            throw new TenantNotRegisteredException(tenant, activity);
        }
        // The first entry that matches both tenant and activity wins; when nothing matches, the
        // method throws instead of returning null.
        for (final TenantCrawlConfiguration tenantCrawlConfiguration : tenantConfigurationList.getConfigurations()) {
            if (tenant.equals(tenantCrawlConfiguration.getTenant()) && activity.equals(tenantCrawlConfiguration.getActivity())) {
                return tenantCrawlConfiguration;
            }
        }
        throw new TenantNotRegisteredException(tenant, activity);
    }

    @Nonnull
    public LoggingConfiguration getLoggingConfiguration() {
        return this.configManager.getLoggingConfiguration();
    }

    @Nonnull
    public CrawlerConfiguration getCrawlerConfiguration() {
        return this.configManager.getCrawlerConfiguration();
    }

    public void setLoggingConfiguration(@Nonnull final LoggingConfiguration loggingConfiguration) {
        requireNonNull(loggingConfiguration, "loggingConfiguration");
        // Stores the configuration first, and the logger levels are then read back from the
        // manager rather than from the argument, so the applied levels are whatever the manager
        // now holds.
        this.configManager.setLoggingConfiguration(loggingConfiguration);
        // Reconfigures only the rolling file appender in the environment's log directory.
        LoggingHelper.configureLoggers(crawlerEnvironment.getLogDirPath(),
                LoggingConfigurationHelper.createLevelPerLoggerMap(this.configManager.getLoggingConfiguration()), EnumSet.of(ERCrawlerConstants.Logging.Appender.ROLLING_FILE));
        // A configuration without a logger list is still stored and applied; only this per-logger
        // log output is skipped.
        if (loggingConfiguration.getLoggers() != null) {
            for (final LoggerConfiguration loggerConfiguration : loggingConfiguration.getLoggers()) {
                LOGGER.info("Logger '{}' set to '{}' level", loggerConfiguration.getName(), loggerConfiguration.getLevel());
            }
        }
    }

    public void setCrawlerConfiguration(@Nonnull final CrawlerConfiguration crawlerConfiguration) {
        requireNonNull(crawlerConfiguration, "crawlerConfiguration");
        // Stored before the crawler is dropped, so the next getOrCreateCrawler builds a crawler
        // with the new configuration and replays tenant registrations from the manager.
        this.configManager.setCrawlerConfiguration(crawlerConfiguration);
        synchronized (this.crawlerLock) {
            final ICrawler crawler = this.crawler;
            // The field is cleared before close runs, so the lock is held throughout and no caller
            // can obtain the crawler that is being closed.
            this.crawler = null;
            if (crawler != null) {
                try {
                    crawler.close();
                }
                catch (Exception ex) {
                    // Close errors are only logged; the new configuration stays saved, and the
                    // next call still builds a new crawler.
                    LOGGER.error("An error happened while closing the crawler: '{}'", ex.getMessage(), ex);
                }
            }
        }
    }

    @Nonnull
    public List<ThreadInfo> getThreadInfoList() {
        // A snapshot taken at this moment; threads that start or end afterward are not in the
        // result.
        final Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
        final List<ThreadInfo> threadInfoList = new ArrayList<>();
        for (final Map.Entry<Thread, StackTraceElement[]> entry : stacks.entrySet()) {
            final Thread thread = entry.getKey();
            final ClassLoader cloader = thread.getContextClassLoader();
            // The class loader's class name is reported, not the loader's own name; a thread with
            // no context loader gets null.
            final String classLoaderName = cloader != null ? cloader.getClass().getName() : null;
            final ThreadGroup threadGroup = thread.getThreadGroup();
            // getThreadGroup returns null for a thread that has terminated, which can happen
            // between the snapshot and this call.
            final String threadGroupName = threadGroup != null ? threadGroup.getName() : null;
            final ThreadInfo currentThreadInfo = new ThreadInfo();
            currentThreadInfo.setId(thread.getId());
            currentThreadInfo.setName(thread.getName());
            currentThreadInfo.setClassLoader(classLoaderName);
            currentThreadInfo.setGroup(threadGroupName);
            currentThreadInfo.setDaemon(thread.isDaemon());
            currentThreadInfo.setAlive(thread.isAlive());
            currentThreadInfo.setInterrupted(thread.isInterrupted());

            final List<Trace> traceList = new ArrayList<>();
            final StackTraceElement[] stackTraceElements = entry.getValue();
            // A thread with no frames still gets an entry, with an empty stack list.
            if (stackTraceElements.length > 0) {
                for (final StackTraceElement stackTraceElement : stackTraceElements) {
                    // Null frames are skipped, so a trace list can be shorter than the array it
                    // came from.
                    if (stackTraceElement != null) {
                        final Trace traceElement = new Trace();
                        traceElement.setClassName(stackTraceElement.getClassName());
                        traceElement.setFile(stackTraceElement.getFileName());
                        traceElement.setMethod(stackTraceElement.getMethodName());
                        traceElement.setLine(stackTraceElement.getLineNumber());
                        traceElement.setNativeMethod(stackTraceElement.isNativeMethod());
                        traceList.add(traceElement);
                    }
                }
            }
            currentThreadInfo.setStack(traceList);
            threadInfoList.add(currentThreadInfo);
        }
        return threadInfoList;
    }

    /**
     * Builds the zip in a temporary directory that is always deleted in the finally block: config,
     * filtered logs, data set HTML reports and a thread dump are copied in, and the whole
     * directory is then zipped into outputStream. Each of the three source directories is included
     * only if it exists.
     */
    public void createDiagnosticZipFile(final int maxNbDays, final int maxNbMegabytes, @Nonnull final OutputStream outputStream) throws IOException {
        final Path configDirPath = crawlerEnvironment.getConfigDirPath();
        final Path logDirPath = crawlerEnvironment.getLogDirPath();
        final Path dataSetsDirPath = crawlerEnvironment.getDataSetsRootDirPath();
        final Path tmpDir = Files.createTempDirectory(TMP_DIAG_FILE_PREFIX);
        final File tmpDirFile = tmpDir.toFile();
        try {
            if (Files.exists(configDirPath)) {
                final Path configDstDir = tmpDir.resolve(ERCrawlerConstants.Crawler.DataDir.Component.CONFIG.getDirName());
                Files.createDirectories(configDstDir);
                LenientFileHelper.copyDirectory(LOGGER, configDirPath.toFile(), configDstDir.toFile(), true);
            }
            if (Files.exists(logDirPath)) {
                final Path logDstDir = tmpDir.resolve(ERCrawlerConstants.Crawler.DataDir.Component.LOG.getDirName());
                Files.createDirectories(logDstDir);
                // Takes only plain files whose name contains "log", subject to the day and size
                // limits; directories are rejected, so subdirectories of the log directory are not
                // walked.
                copyLogFiles(logDirPath.toFile(), logDstDir.toFile(), (f) -> {
                    if (f.isDirectory()) {
                        return false;
                    }
                    return f.getName().contains("log");
                }, maxNbDays, maxNbMegabytes);
                // Trace files come from the environment's own trace path but land in the same
                // destination log directory, under their own separate size budget, because
                // copyLogFiles starts its byte count at zero on each call.
                if (crawlerEnvironment instanceof ThreedSpaceCrawlerEnvironment) {
                    copyLogFiles(((ThreedSpaceCrawlerEnvironment) crawlerEnvironment).getMatrixTracePath().toFile(), logDstDir.toFile(), (f) -> {
                        if (f.isDirectory()) {
                            return false;
                        }
                        return f.getName().contains("mxtrace");
                    }, maxNbDays, maxNbMegabytes);
                }
            }
            if (Files.exists(dataSetsDirPath)) {
                Path dataSetsDstDir = tmpDir.resolve(ERCrawlerConstants.Crawler.DataDir.Component.DATASETS.getDirName());
                Files.createDirectories(dataSetsDstDir);
                // Load data set ids
                final Set<String> dataSetRootDirIds = new HashSet<>();
                // First pass: collect the names of the immediate subdirectories as data set root
                // ids. A listing failure is logged, and the ids gathered so far are still
                // processed.
                try (DirectoryStream<Path> dataSetRootDirStream = Files.newDirectoryStream(dataSetsDirPath)) {
                    for (final Path path : dataSetRootDirStream) {
                        if (Files.isDirectory(path)) {
                            final Path pathFileName = path.getFileName();
                            if (pathFileName != null) {
                                dataSetRootDirIds.add(pathFileName.toString());
                            }
                        }
                    }
                }
                catch (final IOException | DirectoryIteratorException exc) {
                    LOGGER.error("An error happened while iterating over '{}' directory entries", dataSetsDirPath.toAbsolutePath().toString(), exc);
                }
                for (final String dataSetId : dataSetRootDirIds) {
                    final Set<String> dataSetDirIds = new HashSet<>();
                    // Second pass, for each root id: the environment maps the id to a directory,
                    // and its subdirectory names become the data set ids for one HTML report.
                    try (DirectoryStream<Path> dataSetDirStream = Files.newDirectoryStream(crawlerEnvironment.getDataSetsDirPath(dataSetId))) {
                        for (final Path path : dataSetDirStream) {
                            if (Files.isDirectory(path)) {
                                final Path pathFileName = path.getFileName();
                                if (pathFileName != null) {
                                    dataSetDirIds.add(pathFileName.toString());
                                }
                            }
                        }
                    }
                    catch (final IOException | DirectoryIteratorException exc) {
                        LOGGER.error("An error happened while iterating over '{}' directory entries", crawlerEnvironment.getDataSetsDirPath(dataSetId).toAbsolutePath().toString(), exc);
                    }
                    // A root with no subdirectories, or one whose listing failed before finding
                    // any, gets no report.
                    if (!dataSetDirIds.isEmpty()) {
                        try {
                            LOGGER.debug("Generate data sets HTML reports [dataSetIds='{}']", dataSetDirIds.stream().collect(Collectors.joining(",")));
                            CrawlDataSetHtmlGenerator.generateHtml(dataSetsDstDir, crawlerEnvironment.getDataSetsDirPath(dataSetId), dataSetDirIds);
                        }
                        catch (final IOException | TemplateException | URISyntaxException exc) {
                            LOGGER.error("An error happened while generating datasets html [dataSetDirPath='{}', dataSetIds='{}']", crawlerEnvironment.getDataSetsDirPath(dataSetId).toAbsolutePath().toString(), dataSetDirIds, exc);
                        }
                    }
                }
            }
            // Written last, just before zipping, so the thread dump reflects the state at the end
            // of the collection.
            try (Writer w = Files.newBufferedWriter(tmpDir.resolve("StackTraces.out"))) {
                printStackTraces(w);
            }
            // The false argument is passed through to ZipHelper unchanged; the count of entries is
            // logged only.
            final int nbEntries = ZipHelper.createZip(tmpDirFile, outputStream, false);
            LOGGER.debug("Generated diagnostic zip file [nbEntries='{}']", nbEntries);
        }
        finally {
            FileUtils.deleteDirectory(tmpDirFile);
        }
    }

    @Nonnull
    private ICrawler getOrCreateCrawler() {
        // Double-checked locking: the volatile field is read once into a local variable, and the
        // lock is taken only when no crawler exists. The field is read again inside the lock so
        // that two racing callers build only one crawler.
        ICrawler crawler = this.crawler;
        if (crawler == null) {
            synchronized (this.crawlerLock) {
                crawler = this.crawler;
                if (crawler == null) {
                    // The crawler is built while crawlerLock is held, so other callers wait and
                    // then get this instance.
                    crawler = this.crawler = createCrawler(this.crawlerEnvironment, this.crawlEndPointFactory, this.configManager);
                }
            }
        }
        return crawler;
    }

    @Nonnull
    private static final ICrawler createCrawler(@Nonnull final ICrawlerEnvironment env, @Nonnull final CrawlEndPointFactory factory, @Nonnull final CrawlApiConfigurationManager configManager) {
        // Takes the crawler configuration current at build time; a later setCrawlerConfiguration
        // takes effect only through a rebuild.
        final Crawler crawler = new Crawler(configManager.getCrawlerId(), env, configManager.getCrawlerConfiguration());
        final TenantCrawlConfigurationList tenantCrawlConfigurationList = configManager.getTenantCrawlConfigurationList();
        // With no stored tenant list, the crawler starts with no tenants registered.
        if (tenantCrawlConfigurationList != null) {
            for (final TenantCrawlConfiguration tenantCrawlConfiguration : tenantCrawlConfigurationList.getConfigurations()) {
                // Replays each stored registration with the same endpoint-making lambda as
                // registerOrUpdateTenant, so a rebuilt crawler matches the registrations held by
                // the manager.
                crawler.registerOrUpdateTenant(tenantCrawlConfiguration.getTenant(), tenantCrawlConfiguration.getActivity(),
                        crawlEndPointId -> factory.make(crawler.getId(), crawlEndPointId,
                                tenantCrawlConfiguration.getTenant(), tenantCrawlConfiguration.getCrawlConfiguration().getCrawlEndPointConfiguration()));
            }
        }
        return crawler;
    }

    private static void copyLogFiles(@Nonnull final File srcLogFilePath, @Nonnull final File logFileDir, @Nonnull final Predicate<File> fileFilter, final int maxNbDays, final int maxNbMegabytes) throws IOException {
        // listFiles returns null when the source is not a readable directory; that case copies
        // nothing rather than failing.
        final File[] files = srcLogFilePath.listFiles();
        final List<File> logFiles = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (fileFilter.test(file)) {
                    logFiles.add(file);
                }
            }
        }
        // Most recently modified first
        Collections.sort(logFiles, (file1, file2) -> {
            // Comparing file2 to file1 sorts newest first, so the size budget is spent on the most
            // recent files.
            return Long.compare(file2.lastModified(), file1.lastModified());
        });
        // Multiplying by a long promotes the arithmetic to long, so a large megabyte count cannot
        // overflow int. For example, 1 gives 1048576 bytes.
        final long maxSizeBytes = maxNbMegabytes * 1024L * 1024L;
        long copiedBytes = 0;
        for (final File file : logFiles) {
            // The budget is checked before a file is added, so the last file taken can push the
            // total past the limit. With a 1 MB limit and files of 800000, 600000 and 300000
            // bytes, the first two are copied (1400000 bytes) and the third is skipped. A limit of
            // 0 still copies the newest file.
            if (copiedBytes > maxSizeBytes) {
                LOGGER.info("Skipping log file because of size limit: '" + file.getAbsolutePath() + "'");
                continue;
            }
            // A maxNbDays of zero or less disables the age filter. Files skipped here add nothing
            // to copiedBytes, so they do not use up the size budget.
            if (maxNbDays > 0 && getLogAgeInDays(file.lastModified()) > maxNbDays) {
                LOGGER.info("Skipping log file because of day limit: '" + file.getAbsolutePath() + "'");
                continue;
            }
            LOGGER.debug("Accepting log file '" + file.getAbsolutePath() + "'");
            // Bytes are counted from the file length before the copy, whether or not the lenient
            // copy then succeeds.
            copiedBytes += file.length();
            LenientFileHelper.copyFileToDirectory(LOGGER, file, logFileDir, true);
        }
    }

    private final static void printStackTraces(final Writer writer) throws IOException {
        // Uses the JMX thread bean rather than Thread.getAllStackTraces so that locked monitors
        // and synchronizers appear in the dump; the fully qualified type avoids a clash with the
        // imported ThreadInfo.
        final java.lang.management.ThreadInfo[] threadInfos = ManagementFactory.getThreadMXBean().dumpAllThreads(true, true);
        if (threadInfos != null) {
            for (final java.lang.management.ThreadInfo threadInfo : threadInfos) {
                writer.append(threadInfo.toString());
                writer.append(System.lineSeparator());
            }
        }
        // Flushes but does not close; the caller's try-with-resources closes the writer.
        writer.flush();
    }

    final static private long getLogAgeInDays(final long lastModifiedDate) {
        final Date fileDate = new Date(lastModifiedDate);
        final Date today = new Date();
        final Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(today);
        final Calendar fileDateCal = Calendar.getInstance();
        fileDateCal.setTime(fileDate);
        // Integer division truncates toward zero, so a file 47 hours old counts as 1 day. A future
        // timestamp gives a negative age, and a missing file, whose lastModified is 0, gives a
        // very large age.
        return (todayCal.getTimeInMillis() - fileDateCal.getTimeInMillis()) / (24 * 60 * 60 * 1000);
    }
}
