// Stand-in for the generated generic crawl API v1 servlet base (GET/POST /{method}, arguments bound by parameter name): requests go to the shared eco ApiDispatcher.
package com.ds.apollo.crawler.service;

import com.exalead.eco.ApiDispatcher;
import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class CrawlApiServiceServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected abstract CrawlApi getCrawlApi(HttpServletRequest request);

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        ApiDispatcher.dispatch(request, response, CrawlApiService.class,
                () -> getCrawlApi(request), ApiDispatcher.Binding.PARAMETER_NAMES);
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        ApiDispatcher.dispatch(request, response, CrawlApiService.class,
                () -> getCrawlApi(request), ApiDispatcher.Binding.PARAMETER_NAMES);
    }
}
