// Stand-in for the generated ER maintenance API v2 servlet base (POST /{operation}, a JSON parameters object): requests go to the shared eco ApiDispatcher.
package com.ds.apollo.er.crawler.service.v2;

import com.exalead.eco.ApiDispatcher;
import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class MaintenanceApiServiceServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected abstract MaintenanceApi getMaintenanceApi(HttpServletRequest request) throws ApiException;

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        ApiDispatcher.dispatch(request, response, MaintenanceApi.class,
                () -> getMaintenanceApi(request), ApiDispatcher.Binding.PARAMETERS_OBJECT);
    }
}
