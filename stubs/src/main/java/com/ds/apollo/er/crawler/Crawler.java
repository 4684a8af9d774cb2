// Stand-in for the crawler engine: an in-process crawler that sends the ENOVIA database stand-in's records to end points.
package com.ds.apollo.er.crawler;

import com.ds.apollo.er.crawler.config.CrawlerConfigurations;
import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext.Record;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.util.MatrixException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Crawler implements ICrawler, ICrawlerStatus {

    // Milliseconds a running job waits after each record it sends (0 when unset): lets tests stop jobs.
    public static final String RECORD_DELAY_PROPERTY = "er.crawler.engine.recordDelayInMilli";

    private static final Logger LOGGER = LoggerFactory.getLogger(Crawler.class);
    private static final String DATASET_PROPERTIES = "dataset.properties";

    private record Key(String tenant, String activity) {
    }

    // Kept in <configDir>/crawl-state/<activity>/<tenant>.properties.
    private record CrawlState(boolean initialized, long position) {
    }

    private record TenantStatus(String getTenant, String getActivity, boolean isActive, boolean isRegistered, boolean isCrawlInitialized,
            long getCrawlableEventCount) implements ITenantStatus {
    }

    private final String id;
    private final ICrawlerEnvironment env;
    private final boolean computeTenantStats;
    private final int maxFinishedJobs;
    private final int transactionSize;
    private final long startTimeInEpochMilli = System.currentTimeMillis();
    private final ExecutorService executor;
    private final Map<Key, ICrawlEndPoint> endPoints = new ConcurrentHashMap<>();
    // Registered or crawled for the activity (with the tenants that have a crawl state file).
    private final Set<Key> knownTenants = ConcurrentHashMap.newKeySet();
    private final Map<String, Job> jobs = Collections.synchronizedMap(new LinkedHashMap<>());

    public Crawler(final String crawlerId, final ICrawlerEnvironment env, final CrawlerConfiguration config) {
        this.id = Strings.requireNotNullOrEmpty(crawlerId, "crawlerId");
        this.env = Objects.requireNonNull(env, "env");
        final CrawlerConfiguration defaults = CrawlerConfigurations.newDefaultCrawlerConfiguration();
        computeTenantStats = Boolean.TRUE.equals(config.isComputeTenantStats());
        maxFinishedJobs = valueOrDefault(config.getMaxCompletedCrawlJobStatuses(), 0, defaults.getMaxCompletedCrawlJobStatuses());
        transactionSize = valueOrDefault(config.getMaxEventsPerTransaction(), 1, defaults.getMaxEventsPerTransaction());
        final int nbParallelCrawlJobs = valueOrDefault(config.getNbParallelCrawlJobs(), 1, defaults.getNbParallelCrawlJobs());
        final AtomicInteger nbThreads = new AtomicInteger();
        executor = Executors.newFixedThreadPool(nbParallelCrawlJobs, runnable -> {
            final Thread thread = new Thread(runnable, "er-crawler-" + id + "-job-" + nbThreads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        LOGGER.info("Started crawler [crawlerId='{}', nbParallelCrawlJobs='{}']", id, nbParallelCrawlJobs);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public ICrawlerStatus getStatus() {
        return this;
    }

    @Override
    public void close() {
        jobs(job -> true).forEach(Job::cancel);
        executor.shutdownNow();
        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
        }
        catch (final InterruptedException exc) {
            Thread.currentThread().interrupt();
        }
        endPoints.values().forEach(ICrawlEndPoint::close);
        LOGGER.info("Closed crawler [crawlerId='{}']", id);
    }

    @Override
    public void registerOrUpdateTenant(final String tenant, final String activity, final Function<String, ICrawlEndPoint> crawlEndPointFactory) {
        final Key key = new Key(tenant, activity);
        final ICrawlEndPoint former = endPoints.put(key, crawlEndPointFactory.apply(activity));
        knownTenants.add(key);
        if (former != null) {
            former.close();
        }
        LOGGER.info("{} tenant [tenant='{}', activity='{}']", former == null ? "Registered" : "Updated", tenant, activity);
    }

    @Override
    public void unregisterTenant(final String tenant, final String activity) {
        final Key key = new Key(tenant, activity);
        final ICrawlEndPoint former = endPoints.remove(key);
        if (former == null) {
            throw new TenantNotRegisteredException(tenant, activity);
        }
        jobs(job -> job.key.equals(key)).forEach(Job::cancel);
        former.close();
        LOGGER.info("Unregistered tenant [tenant='{}', activity='{}']", tenant, activity);
    }

    @Override
    public String startMonitoredIncrementalCrawl(final String tenant, final String activity, final long maxMonitorIntervalInMilli,
            final Map<String, String> extra) {
        return submit(new IncrementalCrawl(new Key(tenant, activity), maxMonitorIntervalInMilli), extra);
    }

    @Override
    public String startMonitoredInitialCrawl(final boolean reset, final CrawlFilters filters, final String tenant, final String activity,
            final long maxMonitorIntervalInMilli, final Map<String, String> extra) {
        return submit(new InitialCrawl(new Key(tenant, activity), filters, maxMonitorIntervalInMilli, reset), extra);
    }

    @Override
    public String startMonitoredMaintenanceCrawl(final Function<String, ICrawlEndPoint> crawlEndPointFactory, final CrawlFilters filters,
            final String tenant, final String activity, final boolean clearEventMonitor, final long maxMonitorIntervalInMilli,
            final Map<String, String> extra) {
        return submit(new MaintenanceCrawl(new Key(tenant, activity), filters, crawlEndPointFactory, maxMonitorIntervalInMilli, clearEventMonitor),
                extra);
    }

    private String submit(final Job job, final Map<String, String> extra) {
        jobs.put(job.getJobId(), job);
        executor.execute(job);
        LOGGER.info("Created crawl job [crawlJobId='{}', tenant='{}', strategy='{}', extra='{}']", job.getJobId(), job.key.tenant(),
                job.getClass().getSimpleName(), extra);
        return job.getJobId();
    }

    @Override
    public boolean isCrawlJobDone(final String crawlJobId, final String tenant) {
        return ownedJob(crawlJobId, tenant).isDone();
    }

    @Override
    public void monitorCrawl(final String crawlJobId, final String tenant) {
        ownedJob(crawlJobId, tenant).lastMonitorTime = System.currentTimeMillis();
    }

    @Override
    public void stopCrawl(final String crawlJobId, final String tenant) {
        ownedJob(crawlJobId, tenant).cancel();
        LOGGER.info("Stopped crawl job [crawlJobId='{}', tenant='{}']", crawlJobId, tenant);
    }

    private Job ownedJob(final String crawlJobId, final String tenant) {
        final Job job = jobs.get(crawlJobId);
        if (job == null || !job.key.tenant().equals(tenant)) {
            throw new UnknownCrawlJobException(crawlJobId);
        }
        return job;
    }

    private List<Job> jobs(final Predicate<Job> filter) {
        synchronized (jobs) {
            return jobs.values().stream().filter(filter).toList();
        }
    }

    @Override
    public long getStartTimeInEpochMilli() {
        return startTimeInEpochMilli;
    }

    @Override
    public List<CrawlJobStatus> getCrawlJobsStatuses() {
        return List.copyOf(jobs(job -> true));
    }

    @Override
    public List<CrawlJobStatus> getCrawlJobsStatuses(final String tenant) {
        return List.copyOf(jobs(job -> job.key.tenant().equals(tenant)));
    }

    @Override
    public CrawlJobStatus getCrawlJobStatus(final String crawlJobId) {
        return jobs.get(crawlJobId);
    }

    @Override
    public ITenantStatus getTenantStatus(final String tenant, final String activity) {
        final Key key = new Key(tenant, activity);
        return isKnown(key) ? tenantStatus(key) : null;
    }

    @Override
    public List<ITenantStatus> getTenantStatuses(final boolean onlyRegistered) {
        return knownTenants(null, onlyRegistered).map(this::tenantStatus).toList();
    }

    @Override
    public Map<String, ITenantStatus> getTenantStatuses(final String activity, final boolean onlyRegistered) {
        return knownTenants(activity, onlyRegistered).collect(Collectors.toMap(Key::tenant, this::tenantStatus));
    }

    @Override
    public TenantStats getTenantStats(final String tenant, final String activity) {
        return computeTenantStats && isKnown(new Key(tenant, activity)) ? tenantStats(tenant) : null;
    }

    @Override
    public Map<String, TenantStats> getTenantStats(final String activity, final boolean onlyRegistered) {
        return knownTenants(activity, onlyRegistered).filter(key -> computeTenantStats)
                .collect(Collectors.toMap(Key::tenant, key -> tenantStats(key.tenant())));
    }

    private boolean isKnown(final Key key) {
        return knownTenants.contains(key) || Files.isRegularFile(crawlStateFile(key));
    }

    private Stream<Key> knownTenants(final String activity, final boolean onlyRegistered) {
        return knownTenants.stream()
                .filter(key -> (activity == null || key.activity().equals(activity)) && (!onlyRegistered || endPoints.containsKey(key)))
                .sorted(Comparator.comparing(Key::activity).thenComparing(Key::tenant));
    }

    // Active: registered with a job queued or running. Crawlable events: the records modified since the last crawl.
    private ITenantStatus tenantStatus(final Key key) {
        final boolean registered = endPoints.containsKey(key);
        final CrawlState state = crawlState(key);
        return new TenantStatus(key.tenant(), key.activity(), registered && !jobs(job -> job.key.equals(key) && !job.isDone()).isEmpty(),
                registered, state.initialized(), readRecords(key.tenant()).stream()
                        .filter(record -> record.modificationTimeInEpochMilli() > state.position()).count());
    }

    private TenantStats tenantStats(final String tenant) {
        return new TenantStats(readRecords(tenant).stream().collect(Collectors.groupingBy(record -> record.kind().name(), Collectors.counting())));
    }

    @Override
    public synchronized void deleteCrawlResources(final String tenant, final String activity) {
        final Key key = new Key(tenant, activity);
        try {
            final List<Path> dataSets = dataSets(key);
            Files.deleteIfExists(crawlStateFile(key));
            for (final Path dataSet : dataSets) {
                FileUtils.deleteDirectory(dataSet.toFile());
            }
            LOGGER.info("Deleted crawl resources [tenant='{}', activity='{}', nbDataSets='{}']", tenant, activity, dataSets.size());
        }
        catch (final IOException exc) {
            throw new UncheckedIOException(exc);
        }
    }

    @Override
    public synchronized void moveCrawlResources(final String tenant, final String srcActivity, final String destActivity) {
        final Key src = new Key(tenant, srcActivity);
        final Key dest = new Key(tenant, destActivity);
        if (src.equals(dest)) {
            return;
        }
        try {
            final List<Path> dataSets = dataSets(src);
            if (Files.isRegularFile(crawlStateFile(src))) {
                Files.createDirectories(crawlStateFile(dest).getParent());
                Files.move(crawlStateFile(src), crawlStateFile(dest), StandardCopyOption.REPLACE_EXISTING);
                knownTenants.add(dest);
            }
            for (final Path dataSet : dataSets) {
                final Path destDataSet = env.getDataSetsDirPath(destActivity).resolve(dataSet.getFileName());
                FileUtils.moveDirectory(dataSet.toFile(), destDataSet.toFile());
                final Properties properties = properties(destDataSet.resolve(DATASET_PROPERTIES));
                properties.setProperty("activity", destActivity);
                store(destDataSet.resolve(DATASET_PROPERTIES), properties);
                knownTenants.add(dest);
            }
            LOGGER.info("Moved crawl resources [tenant='{}', srcActivity='{}', destActivity='{}', nbDataSets='{}']", tenant, srcActivity,
                    destActivity, dataSets.size());
        }
        catch (final IOException exc) {
            throw new UncheckedIOException(exc);
        }
    }

    private List<Path> dataSets(final Key key) throws IOException {
        final Path dir = env.getDataSetsDirPath(key.activity());
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> dataSets = Files.list(dir)) {
            return dataSets.filter(dataSet -> key.tenant().equals(properties(dataSet.resolve(DATASET_PROPERTIES)).getProperty("tenant"))).toList();
        }
    }

    private Path crawlStateFile(final Key key) {
        return env.getConfigDirPath().resolve("crawl-state").resolve(key.activity()).resolve(key.tenant() + ".properties");
    }

    private synchronized CrawlState crawlState(final Key key) {
        final Properties properties = properties(crawlStateFile(key));
        return new CrawlState(Boolean.parseBoolean(properties.getProperty("crawlInitialized")),
                Long.parseLong(properties.getProperty("crawlPositionInEpochMilli", "0")));
    }

    private synchronized void updateCrawlState(final Key key, final UnaryOperator<CrawlState> update) throws IOException {
        final CrawlState state = update.apply(crawlState(key));
        store(crawlStateFile(key), Map.of("crawlInitialized", state.initialized(), "crawlPositionInEpochMilli", state.position()));
        knownTenants.add(key);
    }

    private List<Record> readRecords(final String tenant) {
        try (var context = env.getTenantDatabaseContextFactory().makeContext(tenant)) {
            return context.getRecords();
        }
        catch (final MatrixException | IOException exc) {
            throw new IllegalStateException("Unable to read the records of tenant '" + tenant + "': " + exc.getMessage(), exc);
        }
    }

    private static Properties properties(final Path file) {
        final Properties properties = new Properties();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            }
            catch (final IOException exc) {
                throw new UncheckedIOException(exc);
            }
        }
        return properties;
    }

    private static void store(final Path file, final Map<?, ?> values) throws IOException {
        final Properties properties = new Properties();
        values.forEach((name, value) -> properties.setProperty(name.toString(), value.toString()));
        Files.createDirectories(file.getParent());
        try (Writer writer = Files.newBufferedWriter(file)) {
            properties.store(writer, null);
        }
    }

    private static int valueOrDefault(final Integer value, final int min, final int defaultValue) {
        return value == null || value < min ? defaultValue : value;
    }

    // A crawl job of one tenant, its status and its only tenant crawl status.
    private abstract class Job extends CrawlJobStatus implements ICrawlStatus, Runnable {

        final Key key;
        final CrawlFilters filters;
        final ICrawlEndPoint endPoint;
        final boolean ownEndPoint;
        final long maxMonitorInterval;
        final List<Record> sentRecords = Collections.synchronizedList(new ArrayList<>());
        final AtomicBoolean dequeued = new AtomicBoolean();
        volatile long lastMonitorTime = jobCreationTimeInEpochMilli;
        volatile boolean cancelRequested;
        volatile long nbGroups;
        volatile long nbSentGroups;
        volatile long groupSize;
        volatile long nbSentInGroup;

        // A factory of its own (maintenance crawls) makes an end point for the job alone, closed when it ends.
        Job(final Key key, final CrawlFilters filters, final Function<String, ICrawlEndPoint> crawlEndPointFactory, final long maxMonitorInterval) {
            super(UUID.randomUUID().toString());
            final ICrawlEndPoint registered = endPoints.get(key);
            if (registered == null) {
                throw new TenantNotRegisteredException(key.tenant(), key.activity());
            }
            this.key = key;
            this.filters = filters != null ? filters : new CrawlFilters.Builder().build();
            this.ownEndPoint = crawlEndPointFactory != null;
            this.endPoint = ownEndPoint ? crawlEndPointFactory.apply(key.activity() + "_maintenance") : registered;
            this.maxMonitorInterval = maxMonitorInterval;
        }

        // Sends the records, then updates the crawl state. The data set is written however the job ends.
        abstract void crawl(List<Record> records) throws InterruptedException, IOException;

        @Override
        public void run() {
            if (!dequeued.compareAndSet(false, true)) {
                return;
            }
            jobStartTimeInEpochMilli = System.currentTimeMillis();
            Throwable error = null;
            boolean stopped = false;
            try {
                try {
                    crawl(readRecords(key.tenant()));
                }
                finally {
                    Thread.interrupted();
                    writeDataSet();
                }
            }
            catch (final CancellationException | InterruptedException exc) {
                stopped = true;
            }
            catch (final IOException | RuntimeException exc) {
                LOGGER.error("Crawl job failed [crawlJobId='{}', tenant='{}']", jobId, key.tenant(), exc);
                error = exc;
            }
            end(error, stopped);
        }

        // A queued job ends at once; a running job ends at the next record it sends.
        void cancel() {
            cancelRequested = true;
            if (dequeued.compareAndSet(false, true)) {
                end(null, true);
            }
        }

        // Closes its own end point, sets the end status, then forgets the oldest finished jobs beyond maxFinishedJobs.
        private void end(final Throwable error, final boolean stopped) {
            if (ownEndPoint) {
                endPoint.close();
            }
            jobEndTimeInEpochMilli = System.currentTimeMillis();
            executionError = error;
            canceled = stopped;
            uncompleted = error != null;
            completed = !stopped && error == null;
            LOGGER.info("Ended crawl job [crawlJobId='{}', completed='{}', nbLoadedRecords='{}']", jobId, completed, sentRecords.size());
            synchronized (jobs) {
                final long[] excess = {jobs.values().stream().filter(Job::isDone).count() - maxFinishedJobs};
                jobs.values().removeIf(job -> job.isDone() && excess[0]-- > 0);
            }
        }

        boolean isDone() {
            return completed || canceled || uncompleted;
        }

        // Sends the groups of records (partitions, transactions); cancels a monitored job not monitored for maxMonitorInterval.
        void send(final List<List<Record>> groups) throws InterruptedException {
            final long recordDelayInMilli = Long.getLong(RECORD_DELAY_PROPERTY, 0L);
            nbGroups = groups.size();
            for (final List<Record> group : groups) {
                groupSize = group.size();
                for (final Record record : group) {
                    if (maxMonitorInterval > 0 && System.currentTimeMillis() - lastMonitorTime > maxMonitorInterval) {
                        LOGGER.warn("Canceling crawl job not monitored in time [crawlJobId='{}', tenant='{}']", jobId, key.tenant());
                        cancelRequested = true;
                    }
                    if (cancelRequested) {
                        throw new CancellationException();
                    }
                    endPoint.send(record);
                    sentRecords.add(record);
                    nbSentInGroup++;
                    if (recordDelayInMilli > 0) {
                        Thread.sleep(recordDelayInMilli);
                    }
                }
                nbSentGroups++;
                groupSize = nbSentInGroup = 0;
            }
            if (cancelRequested) {
                throw new CancellationException();
            }
        }

        void writeDataSet() throws IOException {
            final Path dir = env.getDataSetsDirPath(key.activity()).resolve(jobId);
            store(dir.resolve(DATASET_PROPERTIES), Map.of("jobId", jobId, "tenant", key.tenant(), "activity", key.activity(),
                    "strategy", getClass().getSimpleName(), "startTimeInEpochMilli", jobStartTimeInEpochMilli,
                    "endTimeInEpochMilli", System.currentTimeMillis(), "nbRecords", sentRecords.size()));
            Record.write(dir.resolve("records.csv"), sentRecords);
        }

        @Override
        public List<ICrawlStatus> getTenantStatuses() { return List.of(this); }
        @Override
        public String getTenant() { return key.tenant(); }
        @Override
        public long getNbLoadedRecords() { return sentRecords.size(); }
        @Override
        public long getNbLoadedDependentRecords() { return 0L; }
        @Override
        public long getNbLoadFailures() { return 0L; }
        @Override
        public long getCrawlCreationTimeInEpochMilli() { return jobCreationTimeInEpochMilli; }
        @Override
        public long getCrawlStartTimeInEpochMilli() { return jobStartTimeInEpochMilli; }
        @Override
        public long getCrawlEndTimeInEpochMilli() { return jobEndTimeInEpochMilli; }
    }

    // One partition per record kind; the crawl position becomes the latest modification time of the tenant's records.
    private final class InitialCrawl extends Job implements IInitialCrawlStatus {

        final boolean reset;

        InitialCrawl(final Key key, final CrawlFilters filters, final long maxMonitorInterval, final boolean reset) {
            super(key, filters, null, maxMonitorInterval);
            this.reset = reset;
        }

        @Override
        void crawl(final List<Record> records) throws InterruptedException, IOException {
            if (reset) {
                Files.deleteIfExists(crawlStateFile(key));
            }
            send(filters.byKind(records));
            final long position = records.stream().mapToLong(Record::modificationTimeInEpochMilli).max().orElse(jobStartTimeInEpochMilli);
            updateCrawlState(key, former -> new CrawlState(true, position));
        }

        @Override
        public <R> R accept(final ICrawlStatusVisitor<Void, R> visitor) { return visitor.visit(this, null); }
        @Override
        public long getNbPartitions() { return nbGroups; }
        @Override
        public long getNbProcessedPartitions() { return nbSentGroups; }
        @Override
        public long getNbRecordsBeingProcessedPartition() { return groupSize; }
        @Override
        public long getNbProcessedRecordsBeingProcessedPartition() { return nbSentInGroup; }
        @Override
        public long getNbLoadedRecordsBeingProcessedPartition() { return nbSentInGroup; }
        @Override
        public long getNbLoadFailureBeingProcessedPartition() { return 0L; }
    }

    // The records modified after the crawl position, oldest first, in transactions of transactionSize records at most.
    private final class IncrementalCrawl extends Job implements IIncrementalCrawlStatus {

        IncrementalCrawl(final Key key, final long maxMonitorInterval) {
            super(key, null, null, maxMonitorInterval);
        }

        @Override
        void crawl(final List<Record> records) throws InterruptedException, IOException {
            final long formerPosition = crawlState(key).position();
            final List<Record> events = records.stream().filter(record -> record.modificationTimeInEpochMilli() > formerPosition)
                    .sorted(Comparator.comparingLong(Record::modificationTimeInEpochMilli)).toList();
            final List<List<Record>> transactions = new ArrayList<>();
            for (int from = 0; from < events.size(); from += transactionSize) {
                transactions.add(events.subList(from, Math.min(from + transactionSize, events.size())));
            }
            send(transactions);
            final long position = events.isEmpty() ? formerPosition : events.get(events.size() - 1).modificationTimeInEpochMilli();
            updateCrawlState(key, former -> new CrawlState(former.initialized(), Math.max(former.position(), position)));
        }

        @Override
        public <R> R accept(final ICrawlStatusVisitor<Void, R> visitor) { return visitor.visit(this, null); }
        @Override
        public long getNbTransactions() { return nbGroups; }
        @Override
        public long getNbProcessedTransactions() { return nbSentGroups; }
        @Override
        public long getNbEventsBeingProcessedTransaction() { return groupSize; }
    }

    // The records the filters accept; with clearEventMonitor, the crawl position restarts at the job's start time.
    private final class MaintenanceCrawl extends Job implements IMaintenanceCrawlStatus {

        final boolean clearEventMonitor;

        MaintenanceCrawl(final Key key, final CrawlFilters filters, final Function<String, ICrawlEndPoint> crawlEndPointFactory,
                final long maxMonitorInterval, final boolean clearEventMonitor) {
            super(key, filters, crawlEndPointFactory, maxMonitorInterval);
            this.clearEventMonitor = clearEventMonitor;
        }

        @Override
        void crawl(final List<Record> records) throws InterruptedException, IOException {
            send(filters.byKind(records));
            if (clearEventMonitor) {
                updateCrawlState(key, former -> new CrawlState(former.initialized(), jobStartTimeInEpochMilli));
            }
        }

        @Override
        public <R> R accept(final ICrawlStatusVisitor<Void, R> visitor) { return visitor.visit(this, null); }
    }
}
