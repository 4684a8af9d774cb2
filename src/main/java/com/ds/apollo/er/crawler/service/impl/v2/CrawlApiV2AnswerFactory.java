/*
 * Converts the crawler's internal status objects into the v2 service answer beans.
 * makeCrawlerStatus is the entry point: it copies the start time, converts each crawl job status
 * through makeCrawlJobStatus, and converts tenant statuses while fetching per-tenant stats from
 * the supplied ITenantStatsProvider. The per-tenant crawl statuses inside a job are dispatched
 * through one shared visitor, which picks the matching ER*CrawlStatus answer type. Any execution
 * error is flattened into a RuntimeError that carries the message and the full stack trace text.
 */
package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.crawler.service.v2.CrawlStatus;
import com.ds.apollo.crawler.service.v2.CrawlableItemCount;
import com.ds.apollo.crawler.service.v2.ERIncrementalCrawlStatus;
import com.ds.apollo.crawler.service.v2.ERInitialCrawlStatus;
import com.ds.apollo.crawler.service.v2.ERMaintenanceCrawlStatus;
import com.ds.apollo.crawler.service.v2.RuntimeError;
import com.ds.apollo.crawler.service.v2.TenantStatus;
import com.ds.apollo.er.crawler.ICrawlerStatus;
import com.ds.apollo.er.crawler.ITenantStatus;
import com.ds.apollo.er.crawler.db.tenant.TenantStats;
import com.ds.apollo.er.crawler.job.status.CrawlJobStatus;
import com.ds.apollo.er.crawler.job.status.ICrawlStatus;
import com.ds.apollo.er.crawler.job.status.ICrawlStatusVisitor;
import com.ds.apollo.er.crawler.job.status.IIncrementalCrawlStatus;
import com.ds.apollo.er.crawler.job.status.IInitialCrawlStatus;
import com.ds.apollo.er.crawler.job.status.IMaintenanceCrawlStatus;
import com.ds.apollo.er.crawler.service.v2.CrawlerStatus;
import com.google.common.base.Throwables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Only static members; the private constructor below keeps the class from being instantiated.
 */
class CrawlApiV2AnswerFactory {

    private CrawlApiV2AnswerFactory() {
    }

    /**
     * Visitor selecting the answer type from the concrete status interface; the Void argument is
     * never read. It holds no fields, so the single instance at CRAWL_STATUS_ANSWER_MAKER serves
     * every call.
     */
    private static final class CrawlStatusAnswerMaker implements ICrawlStatusVisitor<Void, CrawlStatus> {

        /**
         * Incremental crawls add the transaction counters to the common record counts and
         * timestamps.
         */
        @Override
        public CrawlStatus visit(IIncrementalCrawlStatus element, Void unused) {
            ERIncrementalCrawlStatus result = new ERIncrementalCrawlStatus();
            result.setNbLoadedRecords(element.getNbLoadedRecords());
            result.setNbLoadedDependentRecords(element.getNbLoadedDependentRecords());
            result.setNbLoadFailures(element.getNbLoadFailures());
            result.setTenant(element.getTenant());
            result.setCrawlCreationTimeInEpochMilli(element.getCrawlCreationTimeInEpochMilli());
            result.setCrawlStartTimeInEpochMilli(element.getCrawlStartTimeInEpochMilli());
            result.setCrawlEndTimeInEpochMilli(element.getCrawlEndTimeInEpochMilli());
            result.setNbEventsBeingProcessedTransaction(element.getNbEventsBeingProcessedTransaction());
            result.setNbProcessedTransactions(element.getNbProcessedTransactions());
            result.setNbTransactions(element.getNbTransactions());
            // The error field is set only when there is one, so a successful crawl leaves it unset
            // rather than holding an empty RuntimeError.
            Throwable t = element.getExecutionError();
            if (t != null) {
                result.setExecutionError(createRuntimeErrorFromThrowable(t));
            }
            return result;
        }

        /**
         * Initial crawls add partition progress: total and processed partitions, plus the counters
         * for the partition currently being processed.
         */
        @Override
        public CrawlStatus visit(IInitialCrawlStatus element, Void unused) {
            ERInitialCrawlStatus result = new ERInitialCrawlStatus();
            result.setNbLoadedRecords(element.getNbLoadedRecords());
            result.setNbLoadedDependentRecords(element.getNbLoadedDependentRecords());
            result.setNbLoadFailures(element.getNbLoadFailures());
            result.setTenant(element.getTenant());
            result.setCrawlCreationTimeInEpochMilli(element.getCrawlCreationTimeInEpochMilli());
            result.setCrawlStartTimeInEpochMilli(element.getCrawlStartTimeInEpochMilli());
            result.setCrawlEndTimeInEpochMilli(element.getCrawlEndTimeInEpochMilli());

            // "Partitions"
            result.setNbPartitions(element.getNbPartitions());
            result.setNbProcessedPartitions(element.getNbProcessedPartitions());
            result.setNbProcessedRecordsBeingProcessedPartition(element.getNbProcessedRecordsBeingProcessedPartition());
            result.setNbRecordsBeingProcessedPartition(element.getNbRecordsBeingProcessedPartition());
            result.setNbLoadedRecordsBeingProcessedPartition(element.getNbLoadedRecordsBeingProcessedPartition());
            result.setNbLoadFailureBeingProcessedPartition(element.getNbLoadFailureBeingProcessedPartition());

            Throwable t = element.getExecutionError();
            if (t != null) {
                result.setExecutionError(createRuntimeErrorFromThrowable(t));
            }
            return result;
        }

        /**
         * Fallback for a status implementing none of the specific subtypes. It throws with the
         * concrete class name, so makeCrawlJobStatus fails for any job holding such a status.
         */
        @Override
        public CrawlStatus visit(ICrawlStatus element, Void unused) {
            throw new UnsupportedOperationException(element.getClass().getName());
        }

        /**
         * Maintenance crawls carry only the common fields shared with the other two kinds.
         */
        @Override
        public CrawlStatus visit(IMaintenanceCrawlStatus element, Void unused) {
            ERMaintenanceCrawlStatus result = new ERMaintenanceCrawlStatus();
            result.setNbLoadedRecords(element.getNbLoadedRecords());
            result.setNbLoadedDependentRecords(element.getNbLoadedDependentRecords());
            result.setNbLoadFailures(element.getNbLoadFailures());
            result.setTenant(element.getTenant());
            result.setCrawlCreationTimeInEpochMilli(element.getCrawlCreationTimeInEpochMilli());
            result.setCrawlStartTimeInEpochMilli(element.getCrawlStartTimeInEpochMilli());
            result.setCrawlEndTimeInEpochMilli(element.getCrawlEndTimeInEpochMilli());
            Throwable t = element.getExecutionError();
            if (t != null) {
                result.setExecutionError(createRuntimeErrorFromThrowable(t));
            }
            return result;
        }
    }

    private static final CrawlStatusAnswerMaker CRAWL_STATUS_ANSWER_MAKER = new CrawlStatusAnswerMaker();

    /**
     * Builds the whole answer from three parts; the provider is consulted only while converting
     * tenant statuses.
     */
    public static final CrawlerStatus makeCrawlerStatus(ICrawlerStatus crawlerStatus,
            List<ITenantStatus> tenantStatuses, ITenantStatsProvider tenantStatsProvider) {

        CrawlerStatus crawlerStatusAnswer = new CrawlerStatus();
        // Start time
        crawlerStatusAnswer.setStartTimeInEpochMilli(crawlerStatus.getStartTimeInEpochMilli());
        // Crawl Job Statuses
        crawlerStatusAnswer.setCrawlJobsStatuses(makeCrawlJobsStatuses(crawlerStatus.getCrawlJobsStatuses()));
        // Tenant Statuses
        crawlerStatusAnswer.setTenantStatuses(makeTenantStatuses(tenantStatuses, tenantStatsProvider));
        return crawlerStatusAnswer;
    }

    public static final List<TenantStatus> makeTenantStatuses(List<ITenantStatus> tenantStatuses,
            ITenantStatsProvider tenantStatsProvider) {

        // A null list yields null, not an empty list. An empty list yields an empty list without
        // touching the provider.
        if (tenantStatuses == null) {
            return null;
        }
        List<TenantStatus> result = new ArrayList<>(tenantStatuses.size());
        for (ITenantStatus it : tenantStatuses) {
            // Stats are looked up per tenant by name and activity, and output order matches input
            // order. A null result from the provider is accepted; makeTenantStatus then leaves the
            // counts unset.
            result.add(makeTenantStatus(it, tenantStatsProvider.getTenantStats(it.getTenant(), it.getActivity())));
        }
        return result;
    }

    public static final TenantStatus makeTenantStatus(ITenantStatus tenantStatus, TenantStats tenantStats) {

        TenantStatus tenantStatusAnswer = new TenantStatus();
        tenantStatusAnswer.setActivity(tenantStatus.getActivity());
        tenantStatusAnswer.setActive(tenantStatus.isActive());
        tenantStatusAnswer.setRegistered(tenantStatus.isRegistered());
        tenantStatusAnswer.setCrawlInitialized(tenantStatus.isCrawlInitialized());
        tenantStatusAnswer.setTenant(tenantStatus.getTenant());

        // With no stats, crawlableItemCounts is never set; with stats, it is set even if it ends
        // up empty.
        if (tenantStats != null) {

            List<CrawlableItemCount> crawlableEntityCounts = new ArrayList<>();

            Set<String> crawlableItemTypes = tenantStats.getCrawlableItemCountTypes();
            for (String type : crawlableItemTypes) {
                // A type listed by getCrawlableItemCountTypes whose count lookup throws
                // NoSuchElementException is skipped. For example, types {a, b} where b throws give
                // a single entry for a.
                try {
                    crawlableEntityCounts
                            .add(new CrawlableItemCount().withCount(tenantStats.getCrawlableItemCount(type)).withType(type));
                } catch (NoSuchElementException e) {
                    // That's fine
                }
            }
            tenantStatusAnswer.setCrawlableItemCounts(crawlableEntityCounts);
        }

        return tenantStatusAnswer;
    }

    /**
     * Produces one answer per input job, in the same order.
     */
    public static final List<com.ds.apollo.crawler.service.v2.CrawlJobStatus> makeCrawlJobsStatuses(
            List<CrawlJobStatus> crawlJobStatuses) {

        List<com.ds.apollo.crawler.service.v2.CrawlJobStatus> result = new ArrayList<>();
        for (CrawlJobStatus crawlJobStatus : crawlJobStatuses) {
            result.add(makeCrawlJobStatus(crawlJobStatus));
        }
        return result;
    }

    /**
     * The answer type is fully qualified because the internal CrawlJobStatus of the same simple
     * name is the imported one.
     */
    public static final com.ds.apollo.crawler.service.v2.CrawlJobStatus makeCrawlJobStatus(CrawlJobStatus crawlJobStatus) {

        com.ds.apollo.crawler.service.v2.CrawlJobStatus crawlJobStatusAnswer = new com.ds.apollo.crawler.service.v2.CrawlJobStatus();
        crawlJobStatusAnswer.setJobCreationTimeInEpochMilli(crawlJobStatus.getJobCreationTimeInEpochMilli());
        crawlJobStatusAnswer.setJobStartTimeInEpochMilli(crawlJobStatus.getJobStartTimeInEpochMilli());
        crawlJobStatusAnswer.setJobEndTimeInEpochMilli(crawlJobStatus.getJobEndTimeInEpochMilli());
        crawlJobStatusAnswer.setCompleted(crawlJobStatus.isCompleted());
        crawlJobStatusAnswer.setUncompleted(crawlJobStatus.isUncompleted());
        crawlJobStatusAnswer.setJobId(crawlJobStatus.getJobId());
        crawlJobStatusAnswer.setCanceled(crawlJobStatus.isCanceled());
        crawlJobStatusAnswer.setPaused(crawlJobStatus.isPaused());
        crawlJobStatusAnswer.setPauseReason(crawlJobStatus.getPauseReason());
        Throwable t = crawlJobStatus.getExecutionError();
        if (t != null) {
            crawlJobStatusAnswer.setExecutionError(createRuntimeErrorFromThrowable(t));
        }
        // The strategy is exposed by class name and stays unset when no strategy class is
        // recorded.
        if (crawlJobStatus.getStrategyClass() != null) {
            crawlJobStatusAnswer.setStrategyClass(crawlJobStatus.getStrategyClass().getName());
        }

        List<CrawlStatus> crawlStatuses = new ArrayList<>();
        // Each tenant crawl status is converted through the visitor, so its concrete subtype
        // decides the answer class.
        for (ICrawlStatus cs : crawlJobStatus.getTenantStatuses()) {
            crawlStatuses.add(cs.accept(CRAWL_STATUS_ANSWER_MAKER));
        }
        crawlJobStatusAnswer.withTenantStatuses(crawlStatuses);

        return crawlJobStatusAnswer;
    }

    /**
     * Guava's Throwables.getStackTraceAsString renders the full trace including causes. If
     * getMessage returns null, the message is null but the stack trace is still filled in.
     */
    private static final RuntimeError createRuntimeErrorFromThrowable(Throwable t) {
        return new RuntimeError().withMessage(t.getMessage()).withStackTrace(Throwables.getStackTraceAsString(t));
    }
}
