/*
 * Serves the version-2 crawl API by handing the inherited servlet a new CrawlApiImpl for each
 * request. init only checks and logs whether the servlet context already holds crawl services.
 * Each request then refreshes the session inactivity interval, fetches those services from the
 * context, requires a valid CAS session in a cloud environment, and resolves and validates the
 * tenant before building the API object. Every rejection is raised as an ApiException carrying an
 * HTTP status code.
 */
package com.ds.apollo.er.crawler.service.impl.v2;

import com.ds.apollo.crawler.service.v2.ApiException;
import com.ds.apollo.crawler.service.v2.CrawlApi;
import com.ds.apollo.crawler.service.v2.CrawlApiServiceServlet;
import com.ds.apollo.er.crawler.ICrawlerEnvironment;
import com.ds.apollo.er.crawler.service.impl.ERCrawlerServiceContextListener;
import com.ds.apollo.er.crawler.service.impl.util.NamingHelper;
import com.ds.apollo.er.crawler.service.impl.util.ServletHelper;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A negative loadOnStartup leaves the container free to load this servlet when it chooses instead
 * of forcing it at deployment.
 */
@WebServlet(value = "/er-crawler/api/2/crawl/*", loadOnStartup = -1)
public class CrawlApiServiceServletImpl extends CrawlApiServiceServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(CrawlApiServiceServletImpl.class);

    public CrawlApiServiceServletImpl() {
        super();
    }

    @Override
    public void destroy() {
        LOGGER.info("Destroying...");
        LOGGER.info("Destroyed");
    }

    @Override
    public void init() throws ServletException {
        LOGGER.info("Initializing...");
        // Check that the context listener made the crawl services available
        if (!ServletHelper.getCrawlServices(getServletContext()).isPresent()) {
            LOGGER.warn("Context Crawl Services not available, there was probably an issue during '"
                    + ERCrawlerServiceContextListener.class.getSimpleName() + "' initialization");
        }
        LOGGER.info(ServletHelper.makeServletInitInfoString(getServletConfig()));
    }

    /**
     * Missing services fail with 503 before any session or tenant check runs. A cloud request
     * without a CAS session then fails on the session before the tenant is even read.
     */
    @Override
    protected CrawlApi getCrawlApi(HttpServletRequest servletRequest) throws ApiException {
        // Update CAS session max inactivity interval
        ServletHelper.configureSessionRequestMaxInactivity(servletRequest);

        // Get crawl services from the context
        CrawlServices crawlServices = ServletHelper.getCrawlServices(getServletContext())
                .orElseThrow(() -> new ApiException(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Crawl Services not available"));

        // Assert that there is a valid CAS session if we're in cloud environment
        assertValidCASSession(crawlServices.getCrawlerEnvironment(), servletRequest);

        // Return implementation
        return new CrawlApiImpl(getTenantOrElseThrow(crawlServices.getCrawlerEnvironment(), servletRequest),
                crawlServices);
    }

    /**
     * The session is checked only when the environment reports cloud; elsewhere this always
     * passes. A missing session is reported as 400, not 401.
     */
    public static void assertValidCASSession(ICrawlerEnvironment crawlerEnvironment, HttpServletRequest servletRequest)
            throws ApiException {
        if (crawlerEnvironment.isCloudEnvironment() && !ServletHelper.hasValidCASSession(servletRequest)) {
            // No CAS session
            throw new ApiException(HttpServletResponse.SC_BAD_REQUEST, "Illegal request: invalid CAS session");
        }
    }

    /**
     * An empty Optional from ServletHelper.getTenant is turned into null and rejected with 400. A
     * present name must still pass NamingHelper, and the rejected name is echoed in the error
     * message.
     */
    private static String getTenantOrElseThrow(ICrawlerEnvironment crawlerEnvironment,
            HttpServletRequest servletRequest) throws ApiException {
        String tenant = ServletHelper.getTenant(crawlerEnvironment, servletRequest).orElse(null);
        if (tenant == null) {
            throw new ApiException(HttpServletResponse.SC_BAD_REQUEST, "Tenant is mandatory.");
        }
        if (!NamingHelper.isTenantNameValid(tenant)) {
            throw new ApiException(HttpServletResponse.SC_BAD_REQUEST, "Invalid tenant name: '" + tenant + "'.");
        }
        return tenant;
    }

}
