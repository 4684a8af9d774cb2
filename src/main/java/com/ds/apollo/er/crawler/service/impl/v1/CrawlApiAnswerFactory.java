/*
 * Converts internal crawler and crawl-job status objects into the answer types returned by the
 * crawl API. makeCrawlerStatus delegates to makeCrawlJobsStatuses, which calls makeCrawlJobStatus
 * for each job. Each job's per-tenant statuses are converted by dispatching them through a shared
 * visitor, which picks the incremental, initial or maintenance answer type. Throwables are
 * flattened into RuntimeError values that hold the message and the full stack trace text.
 */
package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.er.crawler.ICrawlerStatus;
import com.ds.apollo.er.crawler.job.status.CrawlJobStatus;
import com.ds.apollo.er.crawler.job.status.ICrawlStatus;
import com.ds.apollo.er.crawler.job.status.ICrawlStatusVisitor;
import com.ds.apollo.er.crawler.job.status.IIncrementalCrawlStatus;
import com.ds.apollo.er.crawler.job.status.IInitialCrawlStatus;
import com.ds.apollo.er.crawler.job.status.IMaintenanceCrawlStatus;
import com.ds.apollo.er.crawler.service.CrawlStatus;
import com.ds.apollo.er.crawler.service.CrawlerStatus;
import com.ds.apollo.er.crawler.service.IncrementalCrawlStatus;
import com.ds.apollo.er.crawler.service.InitialCrawlStatus;
import com.ds.apollo.er.crawler.service.MaintenanceCrawlStatus;
import com.ds.apollo.er.crawler.service.RuntimeError;
import com.ds.apollo.er.crawler.service.TenantStatus;
import com.google.common.base.Throwables;

import java.util.ArrayList;
import java.util.List;

class CrawlApiAnswerFactory {

	private CrawlApiAnswerFactory() {
		;
	}

	/**
	 * Copies counters and timestamps into the matching answer class and keeps no state. The Void
	 * parameter is not read.
	 */
	private final static class CrawlStatusAnswerMaker implements ICrawlStatusVisitor<Void, CrawlStatus> {

		@Override
		public CrawlStatus visit(final IIncrementalCrawlStatus toConvert, final Void parameter) {
			final IncrementalCrawlStatus ret = new IncrementalCrawlStatus();
			ret.setNbLoadedRecords(toConvert.getNbLoadedRecords());
			ret.setNbLoadedDependentRecords(toConvert.getNbLoadedDependentRecords());
			ret.setNbLoadFailures(toConvert.getNbLoadFailures());
			ret.setTenant(toConvert.getTenant());
			ret.setCrawlCreationTimeInEpochMilli(toConvert.getCrawlCreationTimeInEpochMilli());
			ret.setCrawlStartTimeInEpochMilli(toConvert.getCrawlStartTimeInEpochMilli());
			ret.setCrawlEndTimeInEpochMilli(toConvert.getCrawlEndTimeInEpochMilli());
			ret.setNbEventsBeingProcessedTransaction(toConvert.getNbEventsBeingProcessedTransaction());
			ret.setNbProcessedTransactions(toConvert.getNbProcessedTransactions());
			ret.setNbTransactions(toConvert.getNbTransactions());

			// The error is set only when present, leaving the answer's field at its default
			// otherwise; the other two visit methods follow the same rule.
			final Throwable executionError = toConvert.getExecutionError();
			if (executionError != null) {
				ret.setExecutionError(createRuntimeErrorFromThrowable(executionError));
			}

			return ret;
		}

		@Override
		public CrawlStatus visit(final IInitialCrawlStatus toConvert, final Void parameter) {
			final InitialCrawlStatus ret = new InitialCrawlStatus();
			ret.setNbLoadedRecords(toConvert.getNbLoadedRecords());
			ret.setNbLoadedDependentRecords(toConvert.getNbLoadedDependentRecords());
			ret.setNbLoadFailures(toConvert.getNbLoadFailures());
			ret.setTenant(toConvert.getTenant());
			ret.setCrawlCreationTimeInEpochMilli(toConvert.getCrawlCreationTimeInEpochMilli());
			ret.setCrawlStartTimeInEpochMilli(toConvert.getCrawlStartTimeInEpochMilli());
			ret.setCrawlEndTimeInEpochMilli(toConvert.getCrawlEndTimeInEpochMilli());
			// Initial crawls also report partition progress: total and processed partitions, plus
			// counts for the partition currently being processed.
			ret.setNbPartitions(toConvert.getNbPartitions());
			ret.setNbProcessedPartitions(toConvert.getNbProcessedPartitions());
			ret.setNbProcessedRecordsBeingProcessedPartition(toConvert.getNbProcessedRecordsBeingProcessedPartition());
			ret.setNbRecordsBeingProcessedPartition(toConvert.getNbRecordsBeingProcessedPartition());
			ret.setNbLoadedRecordsBeingProcessedPartition(toConvert.getNbLoadedRecordsBeingProcessedPartition());
			ret.setNbLoadFailureBeingProcessedPartition(toConvert.getNbLoadFailureBeingProcessedPartition());

			final Throwable executionError = toConvert.getExecutionError();
			if (executionError != null) {
				ret.setExecutionError(createRuntimeErrorFromThrowable(executionError));
			}

			return ret;
		}

		/**
		 * Throws UnsupportedOperationException naming the concrete class. The exception propagates
		 * out of makeCrawlJobStatus and aborts building the whole job list.
		 */
		@Override
		public CrawlStatus visit(final ICrawlStatus toConvert, final Void parameter) {
			throw new UnsupportedOperationException(toConvert.getClass().getName());
		}

		@Override
		public CrawlStatus visit(final IMaintenanceCrawlStatus toConvert, final Void parameter) {
			// Maintenance answers carry only the fields common to all statuses, with no
			// transaction or partition counts.
			final MaintenanceCrawlStatus ret = new MaintenanceCrawlStatus();
			ret.setNbLoadedRecords(toConvert.getNbLoadedRecords());
			ret.setNbLoadedDependentRecords(toConvert.getNbLoadedDependentRecords());
			ret.setNbLoadFailures(toConvert.getNbLoadFailures());
			ret.setTenant(toConvert.getTenant());
			ret.setCrawlCreationTimeInEpochMilli(toConvert.getCrawlCreationTimeInEpochMilli());
			ret.setCrawlStartTimeInEpochMilli(toConvert.getCrawlStartTimeInEpochMilli());
			ret.setCrawlEndTimeInEpochMilli(toConvert.getCrawlEndTimeInEpochMilli());

			final Throwable executionError = toConvert.getExecutionError();
			if (executionError != null) {
				ret.setExecutionError(createRuntimeErrorFromThrowable(executionError));
			}
			return ret;
		}

	}

	/**
	 * Shared by all makeCrawlJobStatus calls; the visitor has no fields, so reuse carries nothing
	 * between calls.
	 */
	private final static CrawlStatusAnswerMaker CRAWL_STATUS_ANSWER_MAKER = new CrawlStatusAnswerMaker();

	/**
	 * The tenant status list is passed straight to the answer; only the job statuses are converted
	 * here.
	 */
	public final static CrawlerStatus makeCrawlerStatus(final ICrawlerStatus input, final List<TenantStatus> tenantStatuses) {
		final CrawlerStatus ret = new CrawlerStatus();

		ret.setStartTimeInEpochMilli(input.getStartTimeInEpochMilli());
		ret.setCrawlJobsStatuses(makeCrawlJobsStatuses(input.getCrawlJobsStatuses()));
		ret.setTenantStatuses(tenantStatuses);

		return ret;
	}

	/**
	 * Keeps input order. An empty input gives an empty list, and a null input throws
	 * NullPointerException.
	 */
	public final static List<com.ds.apollo.er.crawler.service.CrawlJobStatus> makeCrawlJobsStatuses(final List<CrawlJobStatus> input) {
		final List<com.ds.apollo.er.crawler.service.CrawlJobStatus> ret = new ArrayList<>();

		for (final CrawlJobStatus v : input) {
			ret.add(makeCrawlJobStatus(v));
		}

		return ret;
	}

	/**
	 * The strategy class is reported by its fully qualified name and left unset when null.
	 * getTenantStatuses() must not return null, since it is iterated directly.
	 */
	public final static com.ds.apollo.er.crawler.service.CrawlJobStatus makeCrawlJobStatus(final CrawlJobStatus input) {
		final com.ds.apollo.er.crawler.service.CrawlJobStatus ret = new com.ds.apollo.er.crawler.service.CrawlJobStatus();

		ret.setJobCreationTimeInEpochMilli(input.getJobCreationTimeInEpochMilli());
		ret.setJobStartTimeInEpochMilli(input.getJobStartTimeInEpochMilli());
		ret.setJobEndTimeInEpochMilli(input.getJobEndTimeInEpochMilli());
		// Both the completed and uncompleted flags are copied as reported; neither is derived from
		// the other.
		ret.setCompleted(input.isCompleted());
		ret.setUncompleted(input.isUncompleted());
		ret.setJobId(input.getJobId());
		ret.setCanceled(input.isCanceled());
		ret.setPaused(input.isPaused());
		ret.setPauseReason(input.getPauseReason());

		final Throwable executionError = input.getExecutionError();
		if (executionError != null) {
			ret.setExecutionError(createRuntimeErrorFromThrowable(executionError));
		}

		if (input.getStrategyClass() != null) {
			ret.setStrategyClass(input.getStrategyClass().getName());
		}

		final List<CrawlStatus> newTenantStatuses = new ArrayList<>();
		for (final ICrawlStatus tenantStatus : input.getTenantStatuses()) {
			// accept dispatches on the status's concrete kind to the matching visit overload,
			// which returns the answer object for it.
			newTenantStatuses.add(tenantStatus.accept(CRAWL_STATUS_ANSWER_MAKER));
		}

		ret.withTenantStatuses(newTenantStatuses);

		return ret;
	}

	/**
	 * Throwables.getStackTraceAsString renders the full trace, causes included, so the answer
	 * carries the stack as text. The message may be null.
	 */
	private final static RuntimeError createRuntimeErrorFromThrowable(final Throwable input) {
		return new RuntimeError().withMessage(input.getMessage()).withStackTrace(Throwables.getStackTraceAsString(input));
	}

}
