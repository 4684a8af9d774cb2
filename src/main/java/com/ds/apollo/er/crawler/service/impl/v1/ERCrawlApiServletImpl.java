package com.ds.apollo.er.crawler.service.impl.v1;

import com.ds.apollo.er.crawler.service.CrawlApi;
import com.ds.apollo.er.crawler.service.CrawlApiServlet;
import com.ds.apollo.er.crawler.service.impl.ERCrawlerServiceContextListener;
import com.ds.apollo.er.crawler.service.impl.util.ServletHelper;
import com.ds.apollo.er.crawler.service.impl.v2.CrawlServices;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A negative loadOnStartup lets the container load the servlet whenever it chooses, such as on its
 * first request.
 */
@WebServlet(
		value = "/er-crawler/crawl/*",
		loadOnStartup = -1)
public class ERCrawlApiServletImpl extends CrawlApiServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ERCrawlApiServletImpl.class);

	public void destroy() {
		LOGGER.info("Destroying...");
		LOGGER.info("Destroyed");
	}
	  
	public void init() throws ServletException {
		LOGGER.info("Initializing...");
		// Missing services only produce a warning, not a failed init, so the servlet still starts
		// and answers requests with 503.
		if (! ServletHelper.getCrawlServices(getServletContext()).isPresent()) {
			LOGGER.warn("Context Crawl Services not available, there was probably an issue during '" + ERCrawlerServiceContextListener.class.getSimpleName() + "' initialization");
		}
		LOGGER.info(ServletHelper.makeServletInitInfoString(getServletConfig()));
	} 
	
	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		CrawlServices crawlServices = ServletHelper.getCrawlServices(getServletContext()).orElse(null);		  
		if (crawlServices != null) {
			// A true result means the request is not forwarded, and its response is left to the
			// helper.
			if (! ServletHelper.filterRequest(crawlServices.getCrawlerEnvironment(), request, response)) {
				ServletHelper.configureSessionRequestMaxInactivity(request);
				super.doGet(request, response);
			}
		} else {
			response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		}
	}

	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		CrawlServices crawlServices = ServletHelper.getCrawlServices(getServletContext()).orElse(null);		  
		if (crawlServices != null) {
			if (! ServletHelper.filterRequest(crawlServices.getCrawlerEnvironment(), request, response)) {
				ServletHelper.configureSessionRequestMaxInactivity(request);
				super.doPost(request, response);
			}
		} else {
			response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		}
	}

	@Override
	protected CrawlApi getCrawlApi(final HttpServletRequest request) {
		// The services are looked up again on each call. If they are absent, the null reaches the
		// ERCrawlApiImpl constructor, which throws NullPointerException.
		CrawlServices crawlServices = ServletHelper.getCrawlServices(getServletContext()).orElse(null);		  
		return new LoggedCrawlApi(LOGGER, new ERCrawlApiImpl(crawlServices));
	}
}
