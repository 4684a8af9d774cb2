/*
 * Converts the crawler's internal status objects into the v2 service answer beans.
 * makeCrawlerStatus builds the top-level answer and calls makeCrawlJobsStatuses, which maps each
 * job through makeCrawlJobStatus. Each job's per-tenant statuses are converted by double dispatch
 * to a single shared visitor, which picks the answer subtype that matches the status kind. Every
 * execution error on the way is flattened into a RuntimeError holding a message and a stack trace
 * string.
 */
package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.crawler.service.v2.CrawlStatus;
import com.ds.apollo.crawler.service.v2.ERIncrementalCrawlStatus;
import com.ds.apollo.crawler.service.v2.ERInitialCrawlStatus;
import com.ds.apollo.crawler.service.v2.ERMaintenanceCrawlStatus;
import com.ds.apollo.crawler.service.v2.RuntimeError;
import com.ds.apollo.crawler.service.v2.TenantStatus;
import com.ds.apollo.er.crawler.ICrawlerStatus;
import com.ds.apollo.er.crawler.job.status.CrawlJobStatus;
import com.ds.apollo.er.crawler.job.status.ICrawlStatus;
import com.ds.apollo.er.crawler.job.status.ICrawlStatusVisitor;
import com.ds.apollo.er.crawler.job.status.IIncrementalCrawlStatus;
import com.ds.apollo.er.crawler.job.status.IInitialCrawlStatus;
import com.ds.apollo.er.crawler.job.status.IMaintenanceCrawlStatus;
import com.ds.apollo.er.crawler.service.v2.CrawlerStatus;
import com.google.common.base.Throwables;

import java.util.ArrayList;
import java.util.List;

class CrawlApiAnswerFactory {

	/**
	 * Each overload copies the counters and times common to all status kinds, plus the ones
	 * specific to its own kind. The Void argument is never read.
	 */
	private static final class CrawlStatusAnswerMaker implements ICrawlStatusVisitor<Void, CrawlStatus> {

		@Override
		public CrawlStatus visit(final IIncrementalCrawlStatus crawlStatus, final Void argument) {
			// Incremental statuses add transaction counters to the common fields.
			final ERIncrementalCrawlStatus result = new ERIncrementalCrawlStatus();
			result.setNbLoadedRecords(crawlStatus.getNbLoadedRecords());
			result.setNbLoadedDependentRecords(crawlStatus.getNbLoadedDependentRecords());
			result.setNbLoadFailures(crawlStatus.getNbLoadFailures());
			result.setTenant(crawlStatus.getTenant());
			result.setCrawlCreationTimeInEpochMilli(crawlStatus.getCrawlCreationTimeInEpochMilli());
			result.setCrawlStartTimeInEpochMilli(crawlStatus.getCrawlStartTimeInEpochMilli());
			result.setCrawlEndTimeInEpochMilli(crawlStatus.getCrawlEndTimeInEpochMilli());
			result.setNbEventsBeingProcessedTransaction(crawlStatus.getNbEventsBeingProcessedTransaction());
			result.setNbProcessedTransactions(crawlStatus.getNbProcessedTransactions());
			result.setNbTransactions(crawlStatus.getNbTransactions());
			// The error is set only when one is present, so a null execution error in the answer
			// means none was recorded.
			final Throwable exception = crawlStatus.getExecutionError();
			if (null != exception) {
				result.setExecutionError(createRuntimeErrorFromThrowable(exception));
			}
			return result;
		}

		@Override
		public CrawlStatus visit(final IInitialCrawlStatus crawlStatus, final Void argument) {
			final ERInitialCrawlStatus result = new ERInitialCrawlStatus();

			result.setNbLoadedRecords(crawlStatus.getNbLoadedRecords());
			result.setNbLoadedDependentRecords(crawlStatus.getNbLoadedDependentRecords());
			result.setNbLoadFailures(crawlStatus.getNbLoadFailures());
			result.setTenant(crawlStatus.getTenant());
			result.setCrawlCreationTimeInEpochMilli(crawlStatus.getCrawlCreationTimeInEpochMilli());
			result.setCrawlStartTimeInEpochMilli(crawlStatus.getCrawlStartTimeInEpochMilli());
			result.setCrawlEndTimeInEpochMilli(crawlStatus.getCrawlEndTimeInEpochMilli());
			// Initial statuses add partition counters, including the counters of the partition
			// currently being processed.
			result.setNbPartitions(crawlStatus.getNbPartitions());
			result.setNbProcessedPartitions(crawlStatus.getNbProcessedPartitions());
			result.setNbProcessedRecordsBeingProcessedPartition(crawlStatus.getNbProcessedRecordsBeingProcessedPartition());
			result.setNbRecordsBeingProcessedPartition(crawlStatus.getNbRecordsBeingProcessedPartition());
			result.setNbLoadedRecordsBeingProcessedPartition(crawlStatus.getNbLoadedRecordsBeingProcessedPartition());
			result.setNbLoadFailureBeingProcessedPartition(crawlStatus.getNbLoadFailureBeingProcessedPartition());
			final Throwable exception = crawlStatus.getExecutionError();
			if (null != exception) {
				result.setExecutionError(createRuntimeErrorFromThrowable(exception));
			}
			return result;
		}

		@Override
		public CrawlStatus visit(final ICrawlStatus crawlStatus, final Void argument) {
			// A status whose accept routes it to this generic overload cannot be converted. The
			// exception names its runtime class and aborts the conversion of the whole job status.
			throw new UnsupportedOperationException(crawlStatus.getClass().getName());
		}

		@Override
		public CrawlStatus visit(final IMaintenanceCrawlStatus crawlStatus, final Void argument) {
			// Maintenance statuses carry only the common fields.
			final ERMaintenanceCrawlStatus result = new ERMaintenanceCrawlStatus();
			result.setNbLoadedRecords(crawlStatus.getNbLoadedRecords());
			result.setNbLoadedDependentRecords(crawlStatus.getNbLoadedDependentRecords());
			result.setNbLoadFailures(crawlStatus.getNbLoadFailures());
			result.setTenant(crawlStatus.getTenant());
			result.setCrawlCreationTimeInEpochMilli(crawlStatus.getCrawlCreationTimeInEpochMilli());
			result.setCrawlStartTimeInEpochMilli(crawlStatus.getCrawlStartTimeInEpochMilli());
			result.setCrawlEndTimeInEpochMilli(crawlStatus.getCrawlEndTimeInEpochMilli());
			final Throwable exception = crawlStatus.getExecutionError();
			if (null != exception) {
				result.setExecutionError(createRuntimeErrorFromThrowable(exception));
			}
			return result;
		}
	}

	/**
	 * Single instance reused by every conversion; the visitor has no fields.
	 */
	private static final CrawlStatusAnswerMaker CRAWL_STATUS_ANSWER_MAKER = new CrawlStatusAnswerMaker();

	/**
	 * Not instantiable; all members are static.
	 */
	private CrawlApiAnswerFactory() {

	}

	/**
	 * The start time and job statuses come from crawlerStatus. tenantStatuses comes from the
	 * caller and is stored by reference without conversion.
	 */
	public static final CrawlerStatus makeCrawlerStatus(final ICrawlerStatus crawlerStatus, final List<TenantStatus> tenantStatuses) {
		final CrawlerStatus result = new CrawlerStatus();
		result.setStartTimeInEpochMilli(crawlerStatus.getStartTimeInEpochMilli());
		result.setCrawlJobsStatuses(makeCrawlJobsStatuses(crawlerStatus.getCrawlJobsStatuses()));
		result.setTenantStatuses(tenantStatuses);
		return result;
	}

	public static final List<com.ds.apollo.crawler.service.v2.CrawlJobStatus> makeCrawlJobsStatuses(final List<CrawlJobStatus> crawlJobsStatuses) {
		final List<com.ds.apollo.crawler.service.v2.CrawlJobStatus> result = new ArrayList<>();
		// Input order is kept. An empty list gives an empty list, and a null list throws a
		// NullPointerException in the loop.
		for (final CrawlJobStatus crawlJobsStatus : crawlJobsStatuses) {
			result.add(makeCrawlJobStatus(crawlJobsStatus));
		}
		return result;
	}

	public static final com.ds.apollo.crawler.service.v2.CrawlJobStatus makeCrawlJobStatus(final CrawlJobStatus crawlJobStatus) {
		final com.ds.apollo.crawler.service.v2.CrawlJobStatus result = new com.ds.apollo.crawler.service.v2.CrawlJobStatus();
		result.setJobCreationTimeInEpochMilli(crawlJobStatus.getJobCreationTimeInEpochMilli());
		result.setJobStartTimeInEpochMilli(crawlJobStatus.getJobStartTimeInEpochMilli());
		result.setJobEndTimeInEpochMilli(crawlJobStatus.getJobEndTimeInEpochMilli());
		// Completed and uncompleted are copied independently; neither is derived from the other.
		result.setCompleted(crawlJobStatus.isCompleted());
		result.setUncompleted(crawlJobStatus.isUncompleted());
		result.setJobId(crawlJobStatus.getJobId());
		result.setCanceled(crawlJobStatus.isCanceled());
		result.setPaused(crawlJobStatus.isPaused());
		result.setPauseReason(crawlJobStatus.getPauseReason());
		final Throwable executionError = crawlJobStatus.getExecutionError();
		if (null != executionError) {
			result.setExecutionError(createRuntimeErrorFromThrowable(executionError));
		}
		// Only the class's fully qualified name is sent. A job without a strategy class leaves the
		// field unset.
		if (null != crawlJobStatus.getStrategyClass()) {
			result.setStrategyClass(crawlJobStatus.getStrategyClass().getName());
		}
		final List<CrawlStatus> tenantCrawlJobStatus = new ArrayList<>();
		// accept picks the visitor overload that matches each tenant status kind, and the
		// converted statuses keep the input order.
		for (final ICrawlStatus crawlStatus : crawlJobStatus.getTenantStatuses()) {
			tenantCrawlJobStatus.add(crawlStatus.accept(CRAWL_STATUS_ANSWER_MAKER));
		}
		result.withTenantStatuses(tenantCrawlJobStatus);
		return result;
	}

	private static final RuntimeError createRuntimeErrorFromThrowable(final Throwable t) {
		// The message may be null. The Guava stack trace text includes the cause chain, so it is
		// the fuller record of the failure.
		return new RuntimeError().withMessage(t.getMessage()).withStackTrace(Throwables.getStackTraceAsString(t));
	}
}
