package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.crawler.service.CrawlApi;
import com.ds.apollo.crawler.service.CrawlApiServiceServlet;
import com.ds.apollo.er.crawler.service.impl.ERCrawlerServiceContextListener;
import com.ds.apollo.er.crawler.service.impl.util.ServletHelper;
import com.ds.apollo.er.crawler.service.impl.v2.CrawlServices;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A negative loadOnStartup leaves it to the container to choose when to initialise the servlet.
 */
@WebServlet(value = "/er-crawler/crawl-api/*", loadOnStartup = -1)
public class CrawlApiServiceServletImpl extends CrawlApiServiceServlet {

	private static final long serialVersionUID						= 1L;

	private final static Logger LOGGER								= LoggerFactory.getLogger(CrawlApiServiceServletImpl.class);

	@Override
	public void destroy() {
		LOGGER.info("Destroying...");
		LOGGER.info("Destroyed");
	}

	@Override
	public void init() throws ServletException {
		LOGGER.info("Initializing...");

		final Optional<CrawlServices> crawlServices = ServletHelper.getCrawlServices(getServletContext());
		if (!crawlServices.isPresent()) {
			LOGGER.warn("Context Crawl Services not available, there was probably an issue during '" + ERCrawlerServiceContextListener.class.getSimpleName() + "' initialization");
		}

		LOGGER.info(ServletHelper.makeServletInitInfoString(getServletConfig()));
	}

	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// Crawl services must be available
		final CrawlServices crawlServices = ServletHelper.getCrawlServices(getServletContext()).orElse(null);
		if (crawlServices == null) {
			// Application is not ready
			response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return;
		}

		// True from filterRequest means the 400 response is already written, so nothing further is
		// done.
		if (!ServletHelper.filterRequest(crawlServices.getCrawlerEnvironment(), request, response)) {
			ServletHelper.configureSessionRequestMaxInactivity(request);
			super.doGet(request, response);
		}
	}

	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// Crawl services must be available
		final CrawlServices crawlServices = ServletHelper.getCrawlServices(getServletContext()).orElse(null);
		if (crawlServices == null) {
			// Application is not ready
			response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return;
		}

		if (!ServletHelper.filterRequest(crawlServices.getCrawlerEnvironment(), request, response)) {
			ServletHelper.configureSessionRequestMaxInactivity(request);
			super.doPost(request, response);
		}
	}

	@Override
	protected CrawlApi getCrawlApi(final HttpServletRequest request) {
		// A new chain is built for each request: ERCrawlApiImpl is wrapped in LoggedCrawlApi with
		// this servlet's logger, then in the adapter the parent servlet works with.
		final CrawlServices crawlServices = ServletHelper.getCrawlServices(getServletContext()).orElseGet(null);

		return new ERCrawlApiToCrawlApiServiceAdapter(new LoggedCrawlApi(LOGGER, new ERCrawlApiImpl(crawlServices)));
	}

}
