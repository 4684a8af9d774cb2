/*
 * Answers probes at the er-crawler healthcheck path with an empty HTTP 204 response for GET and
 * HEAD, without checking any crawler state. Init and destroy only write log lines, and init also
 * logs the servlet configuration details.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.er.crawler.service.impl.util.ServletHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Healthcheck servlet that runs in crawler and takes part of crawler health check process.
 */
@WebServlet(value = "/er-crawler/healthcheck", loadOnStartup = -1)
public class HealthcheckServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthcheckServlet.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        LOGGER.info("Destroying...");
        LOGGER.info("Destroyed");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() throws ServletException {
        LOGGER.info("Initializing...");
        LOGGER.info(ServletHelper.makeServletInitInfoString(this.getServletConfig()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        // The charset and content type are set, but with status 204 no body is written.
        response.setCharacterEncoding(StandardCharsets.UTF_8.displayName());
        response.setContentType("text/plain");
        response.setStatus(HttpServletResponse.SC_NO_CONTENT); // HTTP 204
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doHead(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        // HEAD sets only the status, leaving the charset and content type unset, unlike GET.
        response.setStatus(HttpServletResponse.SC_NO_CONTENT); // HTTP 204
    }

}
