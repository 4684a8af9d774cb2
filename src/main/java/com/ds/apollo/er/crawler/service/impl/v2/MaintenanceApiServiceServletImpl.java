package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.service.impl.ERCrawlerServiceContextListener;
import com.ds.apollo.er.crawler.service.impl.util.ServletHelper;
import com.ds.apollo.er.crawler.service.v2.ApiException;
import com.ds.apollo.er.crawler.service.v2.MaintenanceApi;
import com.ds.apollo.er.crawler.service.v2.MaintenanceApiServiceServlet;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Maintenance API Service Servlet Implementation.
 *
 */
@WebServlet(value = "/er-crawler/api/2/maintenance/*", loadOnStartup = -1)
public class MaintenanceApiServiceServletImpl extends MaintenanceApiServiceServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(MaintenanceApiServiceServletImpl.class);

	/**
	 * Default constructor.
	 */
	public MaintenanceApiServiceServletImpl() {
		super();
	}

	@Override
	public void init() throws ServletException {
		LOGGER.info("Initializing...");

		// A missing CrawlServices does not stop init, so the servlet still starts and reports the
		// problem per request instead.
		if (!ServletHelper.getCrawlServices(this.getServletContext()).isPresent()) {
			LOGGER.warn("Context Crawl Services not available, there was probably an issue during '"
					+ ERCrawlerServiceContextListener.class.getSimpleName() + "' initialization");
		}

		LOGGER.info(ServletHelper.makeServletInitInfoString(this.getServletConfig()));
	}

	@Override
	public void destroy() {
		LOGGER.info("Destroying...");
		LOGGER.info("Destroyed");
	}

	@Override
	protected MaintenanceApi getMaintenanceApi(final HttpServletRequest request) throws ApiException {
		// The session's maximum inactivity is configured before any check, so it is applied even
		// to requests that are then rejected.
		ServletHelper.configureSessionRequestMaxInactivity(request);
		// A missing CrawlServices becomes ApiException with status 503.
		CrawlServices crawlServices = ServletHelper.getCrawlServices(this.getServletContext())
				.orElseThrow(() -> new ApiException(HttpServletResponse.SC_SERVICE_UNAVAILABLE,
						"Crawl Services not available"));
		// The CAS check must follow the lookup because the environment comes from CrawlServices. A
		// new lightweight MaintenanceApiImpl is built for each request.
		assertValidCASSession(crawlServices.getCrawlerEnvironment(), request);
		return new MaintenanceApiImpl(crawlServices);
	}

	/**
	 * Check if there is a valid CAS session if we're in a cloud environment.<br>
	 * Otherwise do nothing.
	 * 
	 * @param crawlerEnvironment the crawler environment
	 * @param request            the HTTP servlet request
	 * @throws ApiException If we are in a cloud environment & there is no valid CAS
	 *                      session
	 */
	public static void assertValidCASSession(ICrawlerEnvironment crawlerEnvironment, HttpServletRequest request)
			throws ApiException {
		// Outside a cloud environment no session check is made. In the cloud, a request without a
		// valid CAS session is rejected with 400.
		if (crawlerEnvironment.isCloudEnvironment() && !ServletHelper.hasValidCASSession(request)) {
			throw new ApiException(HttpServletResponse.SC_BAD_REQUEST, "Illegal request: invalid CAS session");
		}
	}
}
