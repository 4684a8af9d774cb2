// Stand-in for the crawler engine: an in-process crawler that reads the ENOVIA database stand-in's records and sends them to end points.
package com.ds.apollo.er.crawler;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.data.RecordKind;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;
import com.ds.apollo.er.crawler.db.tenant.TenantStats;
import com.ds.apollo.er.crawler.endpoint.ICrawlEndPoint;
import com.ds.apollo.er.crawler.job.CrawlFilters;
import com.ds.apollo.er.crawler.job.status.CrawlJobStatus;
import com.ds.apollo.er.crawler.job.status.ICrawlStatus;
import com.ds.apollo.er.crawler.job.status.ICrawlStatusVisitor;
import com.ds.apollo.er.crawler.job.status.IIncrementalCrawlStatus;
import com.ds.apollo.er.crawler.job.status.IInitialCrawlStatus;
import com.ds.apollo.er.crawler.job.status.IMaintenanceCrawlStatus;
import com.ds.apollo.er.crawler.util.Strings;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import matrix.util.MatrixException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Crawler implements ICrawler {

    // Milliseconds a running job waits after each record it sends (read when the job starts; 0 when unset): lets tests stop jobs.
    public static final String RECORD_DELAY_PROPERTY = "er.crawler.engine.recordDelayInMilli";

    private static final Logger LOGGER = LoggerFactory.getLogger(Crawler.class);

    private static final int DEFAULT_NB_PARALLEL_CRAWL_JOBS = 2;

    private static final int DEFAULT_MAX_COMPLETED_CRAWL_JOB_STATUSES = 100;

    private static final int DEFAULT_MAX_EVENTS_PER_TRANSACTION = 100;

    private static final String CRAWL_STATE_DIR = "crawl-state";

    private static final String CRAWL_STATE_FILE_SUFFIX = ".properties";

    private static final String DATASET_PROPERTIES_FILE = "dataset.properties";

    private static final String DATASET_RECORDS_FILE = "records.csv";

    private record TenantKey(String tenant, String activity) {
    }

    private record Registration(Function<String, ICrawlEndPoint> crawlEndPointFactory, ICrawlEndPoint crawlEndPoint) {
    }

    private record CrawlState(boolean crawlInitialized, long crawlPositionInEpochMilli) {
    }

    private static final CrawlState NO_CRAWL_STATE = new CrawlState(false, 0L);

    private enum JobState {
        QUEUED, RUNNING, COMPLETED, CANCELED, UNCOMPLETED;

        boolean isDone() {
            return this != QUEUED && this != RUNNING;
        }
    }

    private final String id;

    private final ICrawlerEnvironment env;

    private final boolean computeTenantStats;

    private final int maxCompletedCrawlJobStatuses;

    private final int maxEventsPerTransaction;

    private final long startTimeInEpochMilli = System.currentTimeMillis();

    private final ExecutorService executor;

    private final ScheduledExecutorService watchdog;

    private final Map<TenantKey, Registration> registrations = new HashMap<>();

    private final Set<TenantKey> knownTenants = ConcurrentHashMap.newKeySet();

    private final Map<String, CrawlJob> jobs = new LinkedHashMap<>();

    private final Object crawlStateLock = new Object();

    private final ICrawlerStatus status = new Status();

    public Crawler(final String crawlerId, final ICrawlerEnvironment env, final CrawlerConfiguration config) {
        this.id = Strings.requireNotNullOrEmpty(crawlerId, "crawlerId");
        this.env = Objects.requireNonNull(env, "env");
        final CrawlerConfiguration configuration = config != null ? config : new CrawlerConfiguration();
        this.computeTenantStats = Boolean.TRUE.equals(configuration.isComputeTenantStats());
        this.maxCompletedCrawlJobStatuses = valueOrDefault(configuration.getMaxCompletedCrawlJobStatuses(), 0, DEFAULT_MAX_COMPLETED_CRAWL_JOB_STATUSES);
        this.maxEventsPerTransaction = valueOrDefault(configuration.getMaxEventsPerTransaction(), 1, DEFAULT_MAX_EVENTS_PER_TRANSACTION);
        final int nbParallelCrawlJobs = valueOrDefault(configuration.getNbParallelCrawlJobs(), 1, DEFAULT_NB_PARALLEL_CRAWL_JOBS);
        this.executor = Executors.newFixedThreadPool(nbParallelCrawlJobs, threadFactory("er-crawler-" + this.id + "-job-"));
        this.watchdog = Executors.newSingleThreadScheduledExecutor(threadFactory("er-crawler-" + this.id + "-watchdog-"));
        this.knownTenants.addAll(listTenantsWithCrawlState());
        LOGGER.info("Started crawler [crawlerId='{}', nbParallelCrawlJobs='{}', maxCompletedCrawlJobStatuses='{}', computeTenantStats='{}']",
                this.id, nbParallelCrawlJobs, this.maxCompletedCrawlJobStatuses, this.computeTenantStats);
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public ICrawlerStatus getStatus() {
        return this.status;
    }

    @Override
    public void close() {
        for (final CrawlJob job : jobsSnapshot()) {
            job.cancel();
        }
        this.watchdog.shutdownNow();
        this.executor.shutdownNow();
        try {
            if (!this.executor.awaitTermination(10, TimeUnit.SECONDS)) {
                LOGGER.warn("Crawl jobs still running after closing crawler [crawlerId='{}']", this.id);
            }
        }
        catch (final InterruptedException exc) {
            Thread.currentThread().interrupt();
        }
        final List<Registration> formerRegistrations;
        synchronized (this.registrations) {
            formerRegistrations = new ArrayList<>(this.registrations.values());
            this.registrations.clear();
        }
        formerRegistrations.forEach(registration -> registration.crawlEndPoint().close());
        LOGGER.info("Closed crawler [crawlerId='{}']", this.id);
    }

    // ---- Registrations

    @Override
    public void registerOrUpdateTenant(final String tenant, final String activity, final Function<String, ICrawlEndPoint> crawlEndPointFactory) {
        final TenantKey key = key(tenant, activity);
        Objects.requireNonNull(crawlEndPointFactory, "crawlEndPointFactory");
        final ICrawlEndPoint crawlEndPoint = Objects.requireNonNull(crawlEndPointFactory.apply(activity), "crawlEndPoint");
        final Registration former;
        synchronized (this.registrations) {
            former = this.registrations.put(key, new Registration(crawlEndPointFactory, crawlEndPoint));
        }
        this.knownTenants.add(key);
        if (former != null) {
            former.crawlEndPoint().close();
        }
        LOGGER.info("{} tenant [tenant='{}', activity='{}']", former == null ? "Registered" : "Updated", tenant, activity);
    }

    @Override
    public void unregisterTenant(final String tenant, final String activity) {
        final TenantKey key = key(tenant, activity);
        final Registration former;
        synchronized (this.registrations) {
            former = this.registrations.remove(key);
        }
        if (former == null) {
            throw new TenantNotRegisteredException(tenant, activity);
        }
        for (final CrawlJob job : unfinishedJobs(key)) {
            job.cancel();
        }
        former.crawlEndPoint().close();
        LOGGER.info("Unregistered tenant [tenant='{}', activity='{}']", tenant, activity);
    }

    // ---- Starting crawls

    @Override
    public String startIncrementalCrawl(final String tenant, final String activity, final Map<String, String> extra) {
        return startMonitoredIncrementalCrawl(tenant, activity, 0L, extra, false);
    }

    @Override
    public String startInitialCrawl(final boolean reset, final String tenant, final String activity, final Map<String, String> extra) {
        return startInitialCrawl(reset, null, tenant, activity, extra);
    }

    @Override
    public String startInitialCrawl(final boolean reset, final CrawlFilters filters, final String tenant, final String activity,
            final Map<String, String> extra) {
        return startMonitoredInitialCrawl(reset, filters, tenant, activity, 0L, extra, false);
    }

    @Override
    public String startMaintenanceCrawl(final CrawlFilters filters, final String tenant, final String activity, final boolean clearEventMonitor,
            final Map<String, String> extra) {
        return startMonitoredMaintenanceCrawl(null, filters, tenant, activity, clearEventMonitor, 0L, extra, false);
    }

    @Override
    public String startMaintenanceCrawl(final Function<String, ICrawlEndPoint> crawlEndPointFactory, final CrawlFilters filters, final String tenant,
            final String activity, final boolean clearEventMonitor, final Map<String, String> extra) {
        return startMonitoredMaintenanceCrawl(Objects.requireNonNull(crawlEndPointFactory, "crawlEndPointFactory"), filters, tenant, activity,
                clearEventMonitor, 0L, extra, false);
    }

    @Override
    public String startMonitoredIncrementalCrawl(final String tenant, final String activity, final long maxMonitorIntervalInMilli,
            final Map<String, String> extra) {
        return startMonitoredIncrementalCrawl(tenant, activity, maxMonitorIntervalInMilli, extra, true);
    }

    @Override
    public String startMonitoredInitialCrawl(final boolean reset, final String tenant, final String activity, final long maxMonitorIntervalInMilli,
            final Map<String, String> extra) {
        return startMonitoredInitialCrawl(reset, null, tenant, activity, maxMonitorIntervalInMilli, extra, true);
    }

    @Override
    public String startMonitoredInitialCrawl(final boolean reset, final CrawlFilters filters, final String tenant, final String activity,
            final long maxMonitorIntervalInMilli, final Map<String, String> extra) {
        return startMonitoredInitialCrawl(reset, filters, tenant, activity, maxMonitorIntervalInMilli, extra, true);
    }

    @Override
    public String startMonitoredMaintenanceCrawl(final CrawlFilters filters, final String tenant, final String activity,
            final boolean clearEventMonitor, final long maxMonitorIntervalInMilli, final Map<String, String> extra) {
        return startMonitoredMaintenanceCrawl(null, filters, tenant, activity, clearEventMonitor, maxMonitorIntervalInMilli, extra, true);
    }

    @Override
    public String startMonitoredMaintenanceCrawl(final Function<String, ICrawlEndPoint> crawlEndPointFactory, final CrawlFilters filters,
            final String tenant, final String activity, final boolean clearEventMonitor, final long maxMonitorIntervalInMilli,
            final Map<String, String> extra) {
        return startMonitoredMaintenanceCrawl(Objects.requireNonNull(crawlEndPointFactory, "crawlEndPointFactory"), filters, tenant, activity,
                clearEventMonitor, maxMonitorIntervalInMilli, extra, true);
    }

    private String startMonitoredIncrementalCrawl(final String tenant, final String activity, final long maxMonitorIntervalInMilli,
            final Map<String, String> extra, final boolean monitored) {
        final TenantKey key = key(tenant, activity);
        final long monitorInterval = monitorInterval(maxMonitorIntervalInMilli, monitored);
        return submit(new IncrementalCrawl(key, registration(key).crawlEndPoint(), monitorInterval), extra);
    }

    private String startMonitoredInitialCrawl(final boolean reset, final CrawlFilters filters, final String tenant, final String activity,
            final long maxMonitorIntervalInMilli, final Map<String, String> extra, final boolean monitored) {
        final TenantKey key = key(tenant, activity);
        final long monitorInterval = monitorInterval(maxMonitorIntervalInMilli, monitored);
        return submit(new InitialCrawl(key, filtersOrNone(filters), registration(key).crawlEndPoint(), monitorInterval, reset), extra);
    }

    private String startMonitoredMaintenanceCrawl(final Function<String, ICrawlEndPoint> crawlEndPointFactory, final CrawlFilters filters,
            final String tenant, final String activity, final boolean clearEventMonitor, final long maxMonitorIntervalInMilli,
            final Map<String, String> extra, final boolean monitored) {
        final TenantKey key = key(tenant, activity);
        final long monitorInterval = monitorInterval(maxMonitorIntervalInMilli, monitored);
        final Registration registration = registration(key);
        final ICrawlEndPoint crawlEndPoint = crawlEndPointFactory == null ? registration.crawlEndPoint()
                : Objects.requireNonNull(crawlEndPointFactory.apply(activity + "_maintenance"), "crawlEndPoint");
        return submit(new MaintenanceCrawl(key, filtersOrNone(filters), crawlEndPoint, crawlEndPointFactory != null, monitorInterval,
                clearEventMonitor), extra);
    }

    private String submit(final CrawlJob job, final Map<String, String> extra) {
        LOGGER.info("Created crawl job [crawlJobId='{}', strategy='{}', tenant='{}', activity='{}', maxMonitorIntervalInMilli='{}', extra='{}']",
                job.jobId, job.getClass().getSimpleName(), job.key.tenant(), job.key.activity(), job.maxMonitorIntervalInMilli, extra);
        synchronized (this.jobs) {
            this.jobs.put(job.jobId, job);
        }
        try {
            this.executor.execute(job);
        }
        catch (final RejectedExecutionException exc) {
            synchronized (this.jobs) {
                this.jobs.remove(job.jobId);
            }
            job.closeOwnEndPoint();
            throw new IllegalStateException("Crawler closed [crawlerId='" + this.id + "']", exc);
        }
        if (job.maxMonitorIntervalInMilli > 0) {
            watch(job, job.maxMonitorIntervalInMilli);
        }
        return job.jobId;
    }

    // ---- Crawl jobs

    @Override
    public boolean isCrawlJobDone(final String crawlJobId, final String tenant) {
        return ownedJob(crawlJobId, tenant).isDone();
    }

    @Override
    public void monitorCrawl(final String crawlJobId, final String tenant) {
        ownedJob(crawlJobId, tenant).lastMonitorTimeInEpochMilli = System.currentTimeMillis();
    }

    @Override
    public void stopCrawl(final String crawlJobId, final String tenant) {
        ownedJob(crawlJobId, tenant).cancel();
        LOGGER.info("Stopped crawl job [crawlJobId='{}', tenant='{}']", crawlJobId, tenant);
    }

    private CrawlJob ownedJob(final String crawlJobId, final String tenant) {
        Strings.requireNotNullOrEmpty(crawlJobId, "crawlJobId");
        Strings.requireNotNullOrEmpty(tenant, "tenant");
        final CrawlJob job;
        synchronized (this.jobs) {
            job = this.jobs.get(crawlJobId);
        }
        if (job == null || !job.key.tenant().equals(tenant)) {
            throw new UnknownCrawlJobException(crawlJobId);
        }
        return job;
    }

    private void watch(final CrawlJob job, final long delayInMilli) {
        try {
            this.watchdog.schedule(() -> checkMonitored(job), delayInMilli, TimeUnit.MILLISECONDS);
        }
        catch (final RejectedExecutionException exc) {
            LOGGER.debug("Crawler closed: crawl job no longer watched [crawlJobId='{}']", job.jobId);
        }
    }

    private void checkMonitored(final CrawlJob job) {
        if (job.isDone()) {
            return;
        }
        final long elapsed = System.currentTimeMillis() - job.lastMonitorTimeInEpochMilli;
        if (elapsed >= job.maxMonitorIntervalInMilli) {
            LOGGER.warn("Canceling crawl job not monitored in time [crawlJobId='{}', tenant='{}', maxMonitorIntervalInMilli='{}']",
                    job.jobId, job.key.tenant(), job.maxMonitorIntervalInMilli);
            job.cancel();
        }
        else {
            watch(job, job.maxMonitorIntervalInMilli - elapsed);
        }
    }

    private List<CrawlJob> jobsSnapshot() {
        synchronized (this.jobs) {
            return new ArrayList<>(this.jobs.values());
        }
    }

    private List<CrawlJob> unfinishedJobs(final TenantKey key) {
        return jobsSnapshot().stream().filter(job -> job.key.equals(key) && !job.isDone()).toList();
    }

    private void trimFinishedJobs() {
        synchronized (this.jobs) {
            long nbFinished = this.jobs.values().stream().filter(CrawlJob::isDone).count();
            final Iterator<CrawlJob> iterator = this.jobs.values().iterator();
            while (nbFinished > this.maxCompletedCrawlJobStatuses && iterator.hasNext()) {
                if (iterator.next().isDone()) {
                    iterator.remove();
                    nbFinished--;
                }
            }
        }
    }

    private abstract class CrawlJob implements Runnable {

        final String jobId = UUID.randomUUID().toString();

        final TenantKey key;

        final CrawlFilters filters;

        final ICrawlEndPoint crawlEndPoint;

        final boolean ownEndPoint;

        final long maxMonitorIntervalInMilli;

        final long creationTimeInEpochMilli = System.currentTimeMillis();

        final AtomicLong nbLoadedRecords = new AtomicLong();

        final AtomicLong nbLoadFailures = new AtomicLong();

        final List<TenantDatabaseContext.Record> sentRecords = new ArrayList<>();

        volatile long lastMonitorTimeInEpochMilli = this.creationTimeInEpochMilli;

        volatile boolean cancelRequested;

        long recordDelayInMilli;

        // guarded by this
        JobState state = JobState.QUEUED;

        long startTimeInEpochMilli;

        long endTimeInEpochMilli;

        Throwable executionError;

        CrawlJob(final TenantKey key, final CrawlFilters filters, final ICrawlEndPoint crawlEndPoint, final boolean ownEndPoint,
                final long maxMonitorIntervalInMilli) {
            this.key = key;
            this.filters = filters;
            this.crawlEndPoint = crawlEndPoint;
            this.ownEndPoint = ownEndPoint;
            this.maxMonitorIntervalInMilli = maxMonitorIntervalInMilli;
        }

        // Sends the records; returns the change to make to the tenant's crawl state once the job is completed (null: none).
        abstract UnaryOperator<CrawlState> crawl(List<TenantDatabaseContext.Record> records, long jobStartTimeInEpochMilli)
                throws InterruptedException;

        // Called under the job's lock.
        abstract ICrawlStatus crawlStatus();

        @Override
        public void run() {
            final long jobStartTimeInEpochMilli;
            synchronized (this) {
                if (this.state != JobState.QUEUED) {
                    return;
                }
                this.state = JobState.RUNNING;
                jobStartTimeInEpochMilli = this.startTimeInEpochMilli = System.currentTimeMillis();
            }
            this.recordDelayInMilli = Math.max(0L, Long.getLong(RECORD_DELAY_PROPERTY, 0L));
            LOGGER.info("Running crawl job [crawlJobId='{}', strategy='{}', tenant='{}', activity='{}', filters='{}']", this.jobId,
                    getClass().getSimpleName(), this.key.tenant(), this.key.activity(), this.filters);
            if (this.filters != null && !this.filters.getMqlWhereClauses().isEmpty()) {
                LOGGER.info("MQL where clauses are not evaluated by this crawler [crawlJobId='{}', mqlWhereClauses='{}']", this.jobId,
                        this.filters.getMqlWhereClauses());
            }
            JobState endState = JobState.COMPLETED;
            Throwable error = null;
            UnaryOperator<CrawlState> crawlStateUpdate = null;
            try {
                crawlStateUpdate = crawl(readRecords(this.key.tenant()), jobStartTimeInEpochMilli);
            }
            catch (final CancellationException | InterruptedException exc) {
                endState = JobState.CANCELED;
            }
            catch (final RuntimeException exc) {
                LOGGER.error("Crawl job failed [crawlJobId='{}', tenant='{}']", this.jobId, this.key.tenant(), exc);
                endState = JobState.UNCOMPLETED;
                error = exc;
            }
            // Cleared so that the data set can still be written (NIO channels refuse interrupted threads), set back at the end.
            final boolean interrupted = Thread.interrupted();
            final long jobEndTimeInEpochMilli = System.currentTimeMillis();
            try {
                writeDataSet(jobStartTimeInEpochMilli, jobEndTimeInEpochMilli);
                if (endState == JobState.COMPLETED && crawlStateUpdate != null) {
                    updateCrawlState(this.key, crawlStateUpdate);
                }
            }
            catch (final IOException | RuntimeException exc) {
                LOGGER.error("Unable to write the crawl results [crawlJobId='{}', tenant='{}']", this.jobId, this.key.tenant(), exc);
                if (endState == JobState.COMPLETED) {
                    endState = JobState.UNCOMPLETED;
                    error = exc;
                }
            }
            closeOwnEndPoint();
            synchronized (this) {
                this.state = endState;
                this.endTimeInEpochMilli = jobEndTimeInEpochMilli;
                this.executionError = error;
            }
            LOGGER.info("Ended crawl job [crawlJobId='{}', state='{}', tenant='{}', activity='{}', nbLoadedRecords='{}', nbLoadFailures='{}']",
                    this.jobId, endState, this.key.tenant(), this.key.activity(), this.nbLoadedRecords.get(), this.nbLoadFailures.get());
            trimFinishedJobs();
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        // A queued job ends at once; a running job ends at the next record it sends.
        void cancel() {
            final boolean wasQueued;
            synchronized (this) {
                if (this.state.isDone()) {
                    return;
                }
                this.cancelRequested = true;
                wasQueued = this.state == JobState.QUEUED;
                if (wasQueued) {
                    this.state = JobState.CANCELED;
                    this.endTimeInEpochMilli = System.currentTimeMillis();
                }
            }
            if (wasQueued) {
                closeOwnEndPoint();
                trimFinishedJobs();
            }
        }

        synchronized boolean isDone() {
            return this.state.isDone();
        }

        synchronized CrawlJobStatus toStatus() {
            return new CrawlJobStatus(this.jobId, getClass(), this.creationTimeInEpochMilli, this.startTimeInEpochMilli, this.endTimeInEpochMilli,
                    this.state == JobState.COMPLETED, this.state == JobState.CANCELED, this.state == JobState.UNCOMPLETED, this.executionError,
                    List.of(crawlStatus()));
        }

        void closeOwnEndPoint() {
            if (this.ownEndPoint) {
                this.crawlEndPoint.close();
            }
        }

        void checkCanceled() {
            if (this.cancelRequested || Thread.currentThread().isInterrupted()) {
                throw new CancellationException();
            }
        }

        // Returns whether the end point took the record (a failure is counted, and the crawl goes on).
        boolean send(final TenantDatabaseContext.Record record) throws InterruptedException {
            checkCanceled();
            boolean loaded;
            try {
                this.crawlEndPoint.send(record);
                this.sentRecords.add(record);
                this.nbLoadedRecords.incrementAndGet();
                loaded = true;
            }
            catch (final RuntimeException exc) {
                LOGGER.warn("Unable to send record [crawlJobId='{}', record='{}']: {}", this.jobId, record, exc.getMessage());
                this.nbLoadFailures.incrementAndGet();
                loaded = false;
            }
            if (this.recordDelayInMilli > 0) {
                Thread.sleep(this.recordDelayInMilli);
            }
            return loaded;
        }

        List<TenantDatabaseContext.Record> selectedRecords(final List<TenantDatabaseContext.Record> records, final RecordKind kind) {
            return records.stream().filter(record -> record.kind() == kind && this.filters.accept(record)).toList();
        }

        void writeDataSet(final long jobStartTimeInEpochMilli, final long jobEndTimeInEpochMilli) throws IOException {
            final Path dataSetDir = Crawler.this.env.getDataSetsDirPath(this.key.activity()).resolve(this.jobId);
            Files.createDirectories(dataSetDir);
            try (Writer writer = Files.newBufferedWriter(dataSetDir.resolve(DATASET_RECORDS_FILE))) {
                for (final TenantDatabaseContext.Record record : this.sentRecords) {
                    writer.write(record.kind().name() + "," + record.id() + "," + record.modificationTimeInEpochMilli() + "\n");
                }
            }
            final Properties properties = new Properties();
            properties.setProperty("jobId", this.jobId);
            properties.setProperty("tenant", this.key.tenant());
            properties.setProperty("activity", this.key.activity());
            properties.setProperty("strategy", getClass().getSimpleName());
            properties.setProperty("startTimeInEpochMilli", Long.toString(jobStartTimeInEpochMilli));
            properties.setProperty("endTimeInEpochMilli", Long.toString(jobEndTimeInEpochMilli));
            properties.setProperty("nbRecords", Integer.toString(this.sentRecords.size()));
            writeProperties(dataSetDir.resolve(DATASET_PROPERTIES_FILE), properties);
        }
    }

    // One partition per record kind crawled; the crawl position becomes the latest modification time of the tenant's records.
    private final class InitialCrawl extends CrawlJob {

        final boolean reset;

        volatile long nbPartitions;

        volatile long nbProcessedPartitions;

        volatile long nbRecordsBeingProcessedPartition;

        volatile long nbProcessedRecordsBeingProcessedPartition;

        volatile long nbLoadedRecordsBeingProcessedPartition;

        volatile long nbLoadFailureBeingProcessedPartition;

        InitialCrawl(final TenantKey key, final CrawlFilters filters, final ICrawlEndPoint crawlEndPoint, final long maxMonitorIntervalInMilli,
                final boolean reset) {
            super(key, filters, crawlEndPoint, false, maxMonitorIntervalInMilli);
            this.reset = reset;
        }

        @Override
        UnaryOperator<CrawlState> crawl(final List<TenantDatabaseContext.Record> records, final long jobStartTimeInEpochMilli)
                throws InterruptedException {
            if (this.reset) {
                deleteCrawlState(this.key);
            }
            final Set<RecordKind> kinds = this.filters.getRecordKinds();
            this.nbPartitions = kinds.size();
            for (final RecordKind kind : kinds) {
                final List<TenantDatabaseContext.Record> partition = selectedRecords(records, kind);
                this.nbRecordsBeingProcessedPartition = partition.size();
                for (final TenantDatabaseContext.Record record : partition) {
                    if (send(record)) {
                        this.nbLoadedRecordsBeingProcessedPartition++;
                    }
                    else {
                        this.nbLoadFailureBeingProcessedPartition++;
                    }
                    this.nbProcessedRecordsBeingProcessedPartition++;
                }
                this.nbProcessedPartitions++;
                this.nbRecordsBeingProcessedPartition = 0;
                this.nbProcessedRecordsBeingProcessedPartition = 0;
                this.nbLoadedRecordsBeingProcessedPartition = 0;
                this.nbLoadFailureBeingProcessedPartition = 0;
            }
            checkCanceled();
            final long crawlPosition = records.stream().mapToLong(TenantDatabaseContext.Record::modificationTimeInEpochMilli).max()
                    .orElse(jobStartTimeInEpochMilli);
            return former -> new CrawlState(true, crawlPosition);
        }

        @Override
        ICrawlStatus crawlStatus() {
            return new InitialCrawlStatus(this);
        }
    }

    // The records modified after the crawl position, oldest first, in transactions of at most maxEventsPerTransaction records.
    private final class IncrementalCrawl extends CrawlJob {

        volatile long nbTransactions;

        volatile long nbProcessedTransactions;

        volatile long nbEventsBeingProcessedTransaction;

        IncrementalCrawl(final TenantKey key, final ICrawlEndPoint crawlEndPoint, final long maxMonitorIntervalInMilli) {
            super(key, null, crawlEndPoint, false, maxMonitorIntervalInMilli);
        }

        @Override
        UnaryOperator<CrawlState> crawl(final List<TenantDatabaseContext.Record> records, final long jobStartTimeInEpochMilli)
                throws InterruptedException {
            final long formerPosition = loadCrawlState(this.key).crawlPositionInEpochMilli();
            final List<TenantDatabaseContext.Record> events = records.stream()
                    .filter(record -> record.modificationTimeInEpochMilli() > formerPosition)
                    .sorted(Comparator.comparingLong(TenantDatabaseContext.Record::modificationTimeInEpochMilli)).toList();
            final int transactionSize = Crawler.this.maxEventsPerTransaction;
            this.nbTransactions = (events.size() + transactionSize - 1) / transactionSize;
            long position = formerPosition;
            for (int from = 0; from < events.size(); from += transactionSize) {
                final List<TenantDatabaseContext.Record> transaction = events.subList(from, Math.min(from + transactionSize, events.size()));
                this.nbEventsBeingProcessedTransaction = transaction.size();
                for (final TenantDatabaseContext.Record record : transaction) {
                    send(record);
                    position = Math.max(position, record.modificationTimeInEpochMilli());
                }
                this.nbProcessedTransactions++;
                this.nbEventsBeingProcessedTransaction = 0;
            }
            checkCanceled();
            final long crawlPosition = position;
            return former -> new CrawlState(former.crawlInitialized(), Math.max(former.crawlPositionInEpochMilli(), crawlPosition));
        }

        @Override
        ICrawlStatus crawlStatus() {
            return new IncrementalCrawlStatus(this);
        }
    }

    // The records the filters accept; with clearEventMonitor, the crawl position restarts at the job's start time.
    private final class MaintenanceCrawl extends CrawlJob {

        final boolean clearEventMonitor;

        MaintenanceCrawl(final TenantKey key, final CrawlFilters filters, final ICrawlEndPoint crawlEndPoint, final boolean ownEndPoint,
                final long maxMonitorIntervalInMilli, final boolean clearEventMonitor) {
            super(key, filters, crawlEndPoint, ownEndPoint, maxMonitorIntervalInMilli);
            this.clearEventMonitor = clearEventMonitor;
        }

        @Override
        UnaryOperator<CrawlState> crawl(final List<TenantDatabaseContext.Record> records, final long jobStartTimeInEpochMilli)
                throws InterruptedException {
            for (final RecordKind kind : this.filters.getRecordKinds()) {
                for (final TenantDatabaseContext.Record record : selectedRecords(records, kind)) {
                    send(record);
                }
            }
            checkCanceled();
            return this.clearEventMonitor ? former -> new CrawlState(former.crawlInitialized(), jobStartTimeInEpochMilli) : null;
        }

        @Override
        ICrawlStatus crawlStatus() {
            return new MaintenanceCrawlStatus(this);
        }
    }

    // ---- Crawl status snapshots

    private abstract static class CrawlStatusSnapshot implements ICrawlStatus {

        private final String tenant;

        private final long nbLoadedRecords;

        private final long nbLoadFailures;

        private final long crawlCreationTimeInEpochMilli;

        private final long crawlStartTimeInEpochMilli;

        private final long crawlEndTimeInEpochMilli;

        private final Throwable executionError;

        CrawlStatusSnapshot(final CrawlJob job) {
            this.tenant = job.key.tenant();
            this.nbLoadedRecords = job.nbLoadedRecords.get();
            this.nbLoadFailures = job.nbLoadFailures.get();
            this.crawlCreationTimeInEpochMilli = job.creationTimeInEpochMilli;
            this.crawlStartTimeInEpochMilli = job.startTimeInEpochMilli;
            this.crawlEndTimeInEpochMilli = job.endTimeInEpochMilli;
            this.executionError = job.executionError;
        }

        @Override
        public String getTenant() {
            return this.tenant;
        }

        @Override
        public long getNbLoadedRecords() {
            return this.nbLoadedRecords;
        }

        @Override
        public long getNbLoadedDependentRecords() {
            return 0L;
        }

        @Override
        public long getNbLoadFailures() {
            return this.nbLoadFailures;
        }

        @Override
        public long getCrawlCreationTimeInEpochMilli() {
            return this.crawlCreationTimeInEpochMilli;
        }

        @Override
        public long getCrawlStartTimeInEpochMilli() {
            return this.crawlStartTimeInEpochMilli;
        }

        @Override
        public long getCrawlEndTimeInEpochMilli() {
            return this.crawlEndTimeInEpochMilli;
        }

        @Override
        public Throwable getExecutionError() {
            return this.executionError;
        }
    }

    private static final class InitialCrawlStatus extends CrawlStatusSnapshot implements IInitialCrawlStatus {

        private final long nbPartitions;

        private final long nbProcessedPartitions;

        private final long nbRecordsBeingProcessedPartition;

        private final long nbProcessedRecordsBeingProcessedPartition;

        private final long nbLoadedRecordsBeingProcessedPartition;

        private final long nbLoadFailureBeingProcessedPartition;

        InitialCrawlStatus(final InitialCrawl job) {
            super(job);
            this.nbPartitions = job.nbPartitions;
            this.nbProcessedPartitions = job.nbProcessedPartitions;
            this.nbRecordsBeingProcessedPartition = job.nbRecordsBeingProcessedPartition;
            this.nbProcessedRecordsBeingProcessedPartition = job.nbProcessedRecordsBeingProcessedPartition;
            this.nbLoadedRecordsBeingProcessedPartition = job.nbLoadedRecordsBeingProcessedPartition;
            this.nbLoadFailureBeingProcessedPartition = job.nbLoadFailureBeingProcessedPartition;
        }

        @Override
        public <R> R accept(final ICrawlStatusVisitor<Void, R> visitor) {
            return visitor.visit(this, null);
        }

        @Override
        public long getNbPartitions() {
            return this.nbPartitions;
        }

        @Override
        public long getNbProcessedPartitions() {
            return this.nbProcessedPartitions;
        }

        @Override
        public long getNbRecordsBeingProcessedPartition() {
            return this.nbRecordsBeingProcessedPartition;
        }

        @Override
        public long getNbProcessedRecordsBeingProcessedPartition() {
            return this.nbProcessedRecordsBeingProcessedPartition;
        }

        @Override
        public long getNbLoadedRecordsBeingProcessedPartition() {
            return this.nbLoadedRecordsBeingProcessedPartition;
        }

        @Override
        public long getNbLoadFailureBeingProcessedPartition() {
            return this.nbLoadFailureBeingProcessedPartition;
        }
    }

    private static final class IncrementalCrawlStatus extends CrawlStatusSnapshot implements IIncrementalCrawlStatus {

        private final long nbTransactions;

        private final long nbProcessedTransactions;

        private final long nbEventsBeingProcessedTransaction;

        IncrementalCrawlStatus(final IncrementalCrawl job) {
            super(job);
            this.nbTransactions = job.nbTransactions;
            this.nbProcessedTransactions = job.nbProcessedTransactions;
            this.nbEventsBeingProcessedTransaction = job.nbEventsBeingProcessedTransaction;
        }

        @Override
        public <R> R accept(final ICrawlStatusVisitor<Void, R> visitor) {
            return visitor.visit(this, null);
        }

        @Override
        public long getNbTransactions() {
            return this.nbTransactions;
        }

        @Override
        public long getNbProcessedTransactions() {
            return this.nbProcessedTransactions;
        }

        @Override
        public long getNbEventsBeingProcessedTransaction() {
            return this.nbEventsBeingProcessedTransaction;
        }
    }

    private static final class MaintenanceCrawlStatus extends CrawlStatusSnapshot implements IMaintenanceCrawlStatus {

        MaintenanceCrawlStatus(final MaintenanceCrawl job) {
            super(job);
        }

        @Override
        public <R> R accept(final ICrawlStatusVisitor<Void, R> visitor) {
            return visitor.visit(this, null);
        }
    }

    private final class Status implements ICrawlerStatus {

        @Override
        public long getStartTimeInEpochMilli() {
            return Crawler.this.startTimeInEpochMilli;
        }

        @Override
        public List<CrawlJobStatus> getCrawlJobsStatuses() {
            return jobsSnapshot().stream().map(CrawlJob::toStatus).toList();
        }

        @Override
        public List<CrawlJobStatus> getCrawlJobsStatuses(final String tenant) {
            Strings.requireNotNullOrEmpty(tenant, "tenant");
            return jobsSnapshot().stream().filter(job -> job.key.tenant().equals(tenant)).map(CrawlJob::toStatus).toList();
        }

        @Override
        public CrawlJobStatus getCrawlJobStatus(final String crawlJobId) {
            Strings.requireNotNullOrEmpty(crawlJobId, "crawlJobId");
            final CrawlJob job;
            synchronized (Crawler.this.jobs) {
                job = Crawler.this.jobs.get(crawlJobId);
            }
            return job == null ? null : job.toStatus();
        }
    }

    // ---- Tenant statuses and stats

    // active: registered and having a crawl job queued or running.
    private record TenantStatus(String tenant, String activity, boolean active, boolean registered, boolean crawlInitialized,
            long crawlableEventCount) implements ITenantStatus {

        @Override
        public String getTenant() {
            return this.tenant;
        }

        @Override
        public String getActivity() {
            return this.activity;
        }

        @Override
        public boolean isActive() {
            return this.active;
        }

        @Override
        public boolean isRegistered() {
            return this.registered;
        }

        @Override
        public boolean isCrawlInitialized() {
            return this.crawlInitialized;
        }

        @Override
        public long getCrawlableEventCount() {
            return this.crawlableEventCount;
        }
    }

    @Override
    public ITenantStatus getTenantStatus(final String tenant, final String activity) {
        final TenantKey key = key(tenant, activity);
        return isKnown(key) ? tenantStatus(key) : null;
    }

    @Override
    public List<ITenantStatus> getTenantStatuses(final boolean onlyRegistered) {
        return knownTenants(null, onlyRegistered).stream().map(this::tenantStatus).toList();
    }

    @Override
    public Map<String, ITenantStatus> getTenantStatuses(final String activity, final boolean onlyRegistered) {
        Strings.requireNotNullOrEmpty(activity, "activity");
        final Map<String, ITenantStatus> result = new LinkedHashMap<>();
        for (final TenantKey key : knownTenants(activity, onlyRegistered)) {
            result.put(key.tenant(), tenantStatus(key));
        }
        return result;
    }

    // Null unless computeTenantStats is set: the number of the tenant's records per record kind (kinds without records are left out).
    @Override
    public TenantStats getTenantStats(final String tenant, final String activity) {
        final TenantKey key = key(tenant, activity);
        return this.computeTenantStats && isKnown(key) ? tenantStats(key) : null;
    }

    @Override
    public Map<String, TenantStats> getTenantStats(final String activity, final boolean onlyRegistered) {
        Strings.requireNotNullOrEmpty(activity, "activity");
        final Map<String, TenantStats> result = new LinkedHashMap<>();
        if (this.computeTenantStats) {
            for (final TenantKey key : knownTenants(activity, onlyRegistered)) {
                final TenantStats stats = tenantStats(key);
                if (stats != null) {
                    result.put(key.tenant(), stats);
                }
            }
        }
        return result;
    }

    private boolean isKnown(final TenantKey key) {
        return this.knownTenants.contains(key) || Files.isRegularFile(crawlStateFile(key));
    }

    private boolean isRegistered(final TenantKey key) {
        synchronized (this.registrations) {
            return this.registrations.containsKey(key);
        }
    }

    private List<TenantKey> knownTenants(final String activity, final boolean onlyRegistered) {
        return this.knownTenants.stream()
                .filter(key -> (activity == null || key.activity().equals(activity)) && (!onlyRegistered || isRegistered(key)))
                .sorted(Comparator.comparing(TenantKey::activity).thenComparing(TenantKey::tenant)).toList();
    }

    private ITenantStatus tenantStatus(final TenantKey key) {
        final boolean registered = isRegistered(key);
        final CrawlState crawlState = loadCrawlState(key);
        long crawlableEventCount = 0L;
        try {
            crawlableEventCount = readRecords(key.tenant()).stream()
                    .filter(record -> record.modificationTimeInEpochMilli() > crawlState.crawlPositionInEpochMilli()).count();
        }
        catch (final RuntimeException exc) {
            LOGGER.warn("Unable to count the crawlable events [tenant='{}', activity='{}']: {}", key.tenant(), key.activity(), exc.getMessage());
        }
        return new TenantStatus(key.tenant(), key.activity(), registered && !unfinishedJobs(key).isEmpty(), registered,
                crawlState.crawlInitialized(), crawlableEventCount);
    }

    private TenantStats tenantStats(final TenantKey key) {
        try {
            final Map<String, Long> countPerType = new TreeMap<>();
            for (final TenantDatabaseContext.Record record : readRecords(key.tenant())) {
                countPerType.merge(record.kind().name(), 1L, Long::sum);
            }
            return new TenantStats(countPerType);
        }
        catch (final RuntimeException exc) {
            LOGGER.warn("Unable to compute the tenant stats [tenant='{}', activity='{}']: {}", key.tenant(), key.activity(), exc.getMessage());
            return null;
        }
    }

    // ---- Crawl resources

    @Override
    public void deleteCrawlResources(final String tenant, final String activity) {
        final TenantKey key = key(tenant, activity);
        requireNoUnfinishedJob(key);
        final int nbDataSets;
        synchronized (this.crawlStateLock) {
            try {
                Files.deleteIfExists(crawlStateFile(key));
                final List<Path> dataSetDirs = tenantDataSetDirs(key);
                for (final Path dataSetDir : dataSetDirs) {
                    FileUtils.deleteDirectory(dataSetDir.toFile());
                }
                nbDataSets = dataSetDirs.size();
            }
            catch (final IOException exc) {
                throw new UncheckedIOException("Unable to delete the crawl resources [tenant='" + tenant + "', activity='" + activity + "']", exc);
            }
        }
        LOGGER.info("Deleted crawl resources [tenant='{}', activity='{}', nbDataSets='{}']", tenant, activity, nbDataSets);
    }

    @Override
    public void moveCrawlResources(final String tenant, final String srcActivity, final String destActivity) {
        final TenantKey src = key(tenant, srcActivity);
        final TenantKey dest = key(tenant, destActivity);
        if (src.equals(dest)) {
            return;
        }
        requireNoUnfinishedJob(src);
        requireNoUnfinishedJob(dest);
        final int nbDataSets;
        synchronized (this.crawlStateLock) {
            try {
                final Path srcStateFile = crawlStateFile(src);
                final boolean hasState = Files.isRegularFile(srcStateFile);
                if (hasState) {
                    final Path destStateFile = crawlStateFile(dest);
                    Files.createDirectories(destStateFile.getParent());
                    Files.move(srcStateFile, destStateFile, StandardCopyOption.REPLACE_EXISTING);
                }
                final List<Path> dataSetDirs = tenantDataSetDirs(src);
                for (final Path dataSetDir : dataSetDirs) {
                    final Path destDataSetDir = this.env.getDataSetsDirPath(destActivity).resolve(dataSetDir.getFileName().toString());
                    FileUtils.deleteDirectory(destDataSetDir.toFile());
                    FileUtils.moveDirectory(dataSetDir.toFile(), destDataSetDir.toFile());
                    final Path propertiesFile = destDataSetDir.resolve(DATASET_PROPERTIES_FILE);
                    final Properties properties = readProperties(propertiesFile);
                    properties.setProperty("activity", destActivity);
                    writeProperties(propertiesFile, properties);
                }
                nbDataSets = dataSetDirs.size();
                if (hasState || nbDataSets > 0) {
                    this.knownTenants.add(dest);
                }
            }
            catch (final IOException exc) {
                throw new UncheckedIOException("Unable to move the crawl resources [tenant='" + tenant + "', srcActivity='" + srcActivity
                        + "', destActivity='" + destActivity + "']", exc);
            }
        }
        LOGGER.info("Moved crawl resources [tenant='{}', srcActivity='{}', destActivity='{}', nbDataSets='{}']", tenant, srcActivity, destActivity,
                nbDataSets);
    }

    private void requireNoUnfinishedJob(final TenantKey key) {
        final List<CrawlJob> unfinishedJobs = unfinishedJobs(key);
        if (!unfinishedJobs.isEmpty()) {
            throw new IllegalStateException("Crawl job still running [tenant='" + key.tenant() + "', activity='" + key.activity()
                    + "', crawlJobId='" + unfinishedJobs.get(0).jobId + "']");
        }
    }

    private List<Path> tenantDataSetDirs(final TenantKey key) throws IOException {
        final Path dataSetsDir = this.env.getDataSetsDirPath(key.activity());
        final List<Path> result = new ArrayList<>();
        if (Files.isDirectory(dataSetsDir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dataSetsDir, Files::isDirectory)) {
                for (final Path dataSetDir : stream) {
                    final Path propertiesFile = dataSetDir.resolve(DATASET_PROPERTIES_FILE);
                    if (Files.isRegularFile(propertiesFile) && key.tenant().equals(readProperties(propertiesFile).getProperty("tenant"))) {
                        result.add(dataSetDir);
                    }
                }
            }
        }
        return result;
    }

    // ---- Crawl state, kept in <configDir>/crawl-state/<activity>/<tenant>.properties

    private Path crawlStateFile(final TenantKey key) {
        return this.env.getConfigDirPath().resolve(CRAWL_STATE_DIR).resolve(key.activity()).resolve(key.tenant() + CRAWL_STATE_FILE_SUFFIX);
    }

    private CrawlState loadCrawlState(final TenantKey key) {
        final Path file = crawlStateFile(key);
        synchronized (this.crawlStateLock) {
            if (!Files.isRegularFile(file)) {
                return NO_CRAWL_STATE;
            }
            try {
                final Properties properties = readProperties(file);
                return new CrawlState(Boolean.parseBoolean(properties.getProperty("crawlInitialized")),
                        Long.parseLong(properties.getProperty("crawlPositionInEpochMilli", "0")));
            }
            catch (final IOException | NumberFormatException exc) {
                throw new IllegalStateException("Unable to read the crawl state file '" + file + "'", exc);
            }
        }
    }

    private void updateCrawlState(final TenantKey key, final UnaryOperator<CrawlState> update) {
        final Path file = crawlStateFile(key);
        synchronized (this.crawlStateLock) {
            final CrawlState crawlState = update.apply(loadCrawlState(key));
            final Properties properties = new Properties();
            properties.setProperty("tenant", key.tenant());
            properties.setProperty("activity", key.activity());
            properties.setProperty("crawlInitialized", Boolean.toString(crawlState.crawlInitialized()));
            properties.setProperty("crawlPositionInEpochMilli", Long.toString(crawlState.crawlPositionInEpochMilli()));
            properties.setProperty("lastUpdateTimeInEpochMilli", Long.toString(System.currentTimeMillis()));
            try {
                Files.createDirectories(file.getParent());
                final Path tmpFile = file.resolveSibling(file.getFileName() + ".tmp");
                writeProperties(tmpFile, properties);
                Files.move(tmpFile, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            }
            catch (final IOException exc) {
                throw new UncheckedIOException("Unable to write the crawl state file '" + file + "'", exc);
            }
        }
        this.knownTenants.add(key);
    }

    private void deleteCrawlState(final TenantKey key) {
        synchronized (this.crawlStateLock) {
            try {
                Files.deleteIfExists(crawlStateFile(key));
            }
            catch (final IOException exc) {
                throw new UncheckedIOException("Unable to delete the crawl state file '" + crawlStateFile(key) + "'", exc);
            }
        }
    }

    private List<TenantKey> listTenantsWithCrawlState() {
        final Path root = this.env.getConfigDirPath().resolve(CRAWL_STATE_DIR);
        final List<TenantKey> result = new ArrayList<>();
        if (!Files.isDirectory(root)) {
            return result;
        }
        try (DirectoryStream<Path> activityDirs = Files.newDirectoryStream(root, Files::isDirectory)) {
            for (final Path activityDir : activityDirs) {
                try (DirectoryStream<Path> stateFiles = Files.newDirectoryStream(activityDir, "*" + CRAWL_STATE_FILE_SUFFIX)) {
                    for (final Path stateFile : stateFiles) {
                        final String fileName = stateFile.getFileName().toString();
                        result.add(new TenantKey(fileName.substring(0, fileName.length() - CRAWL_STATE_FILE_SUFFIX.length()),
                                activityDir.getFileName().toString()));
                    }
                }
            }
        }
        catch (final IOException exc) {
            LOGGER.warn("Unable to list the crawl states [dir='{}']: {}", root, exc.getMessage());
        }
        return result;
    }

    // ---- Helpers

    private Registration registration(final TenantKey key) {
        synchronized (this.registrations) {
            final Registration registration = this.registrations.get(key);
            if (registration == null) {
                throw new TenantNotRegisteredException(key.tenant(), key.activity());
            }
            return registration;
        }
    }

    private List<TenantDatabaseContext.Record> readRecords(final String tenant) {
        try (TenantDatabaseContext context = this.env.getTenantDatabaseContextFactory().makeContext(tenant)) {
            return context.getRecords();
        }
        catch (final MatrixException | IOException exc) {
            throw new IllegalStateException("Unable to read the records of tenant '" + tenant + "': " + exc.getMessage(), exc);
        }
    }

    private static CrawlFilters filtersOrNone(final CrawlFilters filters) {
        return filters != null ? filters : new CrawlFilters.Builder().build();
    }

    private static long monitorInterval(final long maxMonitorIntervalInMilli, final boolean monitored) {
        if (monitored && maxMonitorIntervalInMilli <= 0) {
            throw new IllegalArgumentException("'maxMonitorIntervalInMilli' must be positive: " + maxMonitorIntervalInMilli);
        }
        return monitored ? maxMonitorIntervalInMilli : 0L;
    }

    private static TenantKey key(final String tenant, final String activity) {
        return new TenantKey(requireFileName(tenant, "tenant"), requireFileName(activity, "activity"));
    }

    // Tenants and activities name files and folders.
    private static String requireFileName(final String value, final String name) {
        Strings.requireNotNullOrEmpty(value, name);
        if (value.equals(".") || value.equals("..") || value.indexOf('/') >= 0 || value.indexOf('\\') >= 0 || value.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("Invalid '" + name + "': '" + value + "'");
        }
        return value;
    }

    private static int valueOrDefault(final Integer value, final int min, final int defaultValue) {
        return value == null || value < min ? defaultValue : value;
    }

    private static Properties readProperties(final Path file) throws IOException {
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        }
        return properties;
    }

    private static void writeProperties(final Path file, final Properties properties) throws IOException {
        try (Writer writer = Files.newBufferedWriter(file)) {
            properties.store(writer, null);
        }
    }

    private static ThreadFactory threadFactory(final String namePrefix) {
        final AtomicInteger counter = new AtomicInteger();
        return runnable -> {
            final Thread thread = new Thread(runnable, namePrefix + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
