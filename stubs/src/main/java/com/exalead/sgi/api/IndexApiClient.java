// Stand-in for the SGI manager index API client: health check (GET <sgiUrl>/sgi-manager/api/4/index/healthcheck).
package com.exalead.sgi.api;

import java.io.IOException;
import java.util.List;

public class IndexApiClient {

    private final SgiHttpClient sgiHttpClient;
    private final List<RequestInterceptor> interceptors;

    IndexApiClient(final SgiHttpClient sgiHttpClient, final List<RequestInterceptor> interceptors) {
        this.sgiHttpClient = sgiHttpClient;
        this.interceptors = interceptors;
    }

    public String healthcheck() throws IOException {
        return this.sgiHttpClient.get("/index/healthcheck", this.interceptors);
    }
}
