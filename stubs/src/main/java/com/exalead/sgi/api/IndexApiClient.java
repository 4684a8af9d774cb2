// Stand-in for the SGI manager index API client: health check (GET <sgiUrl>/sgi-manager/api/4/index/healthcheck).
package com.exalead.sgi.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IndexApiClient {

    public static class Builder {

        private final SgiHttpClient sgiHttpClient;
        private final List<RequestInterceptor> interceptors = new ArrayList<>();

        Builder(final SgiHttpClient sgiHttpClient) {
            this.sgiHttpClient = sgiHttpClient;
        }

        public Builder withRequestInterceptors(final List<RequestInterceptor> interceptors) {
            this.interceptors.addAll(interceptors);
            return this;
        }

        public IndexApiClient build() {
            return new IndexApiClient(this.sgiHttpClient, List.copyOf(this.interceptors));
        }
    }

    private final SgiHttpClient sgiHttpClient;
    private final List<RequestInterceptor> interceptors;

    private IndexApiClient(final SgiHttpClient sgiHttpClient, final List<RequestInterceptor> interceptors) {
        this.sgiHttpClient = sgiHttpClient;
        this.interceptors = interceptors;
    }

    public String healthcheck() throws IOException {
        return this.sgiHttpClient.get("/index/healthcheck", this.interceptors);
    }
}
