// Stand-in for the generated generic crawl API v2 servlet base (POST /{operation}, a JSON parameters object): requests go to the shared eco ApiDispatcher.
package com.ds.apollo.crawler.service.v2;

import com.exalead.eco.ApiDispatcher;
import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class CrawlApiServiceServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected abstract CrawlApi getCrawlApi(HttpServletRequest request) throws ApiException;

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        ApiDispatcher.dispatch(request, response, CrawlApi.class,
                () -> getCrawlApi(request), ApiDispatcher.Binding.PARAMETERS_OBJECT);
    }
}
