// Stand-in for the SGI manager HTTP client: runs GET requests on <sgiUrl>/sgi-manager/api/4/... through the request interceptors.
package com.exalead.sgi.api;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class SgiHttpClient implements AutoCloseable {

    public static class ApiClientBuilder<T> {

        private final Function<List<RequestInterceptor>, T> factory;
        private List<RequestInterceptor> interceptors = List.of();

        private ApiClientBuilder(final Function<List<RequestInterceptor>, T> factory) {
            this.factory = factory;
        }

        public ApiClientBuilder<T> withRequestInterceptors(final List<RequestInterceptor> interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public T build() {
            return this.factory.apply(this.interceptors);
        }
    }

    private static final String API_V4_PATH = "/sgi-manager/api/4";

    private final String apiUrl;
    private final CloseableHttpClient httpClient = HttpClients.createDefault();

    public static SgiHttpClient of(final URL sgiUrl) {
        return new SgiHttpClient(sgiUrl);
    }

    private SgiHttpClient(final URL sgiUrl) {
        this.apiUrl = sgiUrl.toExternalForm() + API_V4_PATH;
    }

    public ApiClientBuilder<IndexApiClient> newIndexApiClientBuilder() {
        return new ApiClientBuilder<>(interceptors -> new IndexApiClient(this, interceptors));
    }

    public ApiClientBuilder<KafkaApiClient> newKafkaApiClientBuilder() {
        return new ApiClientBuilder<>(interceptors -> new KafkaApiClient(this, interceptors));
    }

    String get(final String path, final List<RequestInterceptor> interceptors) throws IOException {
        final String url = this.apiUrl + path;
        HttpRequestWrapper request = HttpRequestWrapper.wrap(new HttpGet(url));
        final HttpClientContext context = HttpClientContext.create();
        for (final RequestInterceptor interceptor : interceptors) {
            request = interceptor.intercept(request, context);
        }
        try (CloseableHttpResponse response = this.httpClient.execute(request, context)) {
            final int status = response.getStatusLine().getStatusCode();
            if (status / 100 != 2) {
                throw new IOException("SGI manager answered status " + status + " [url='" + url + "']");
            }
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() throws IOException {
        this.httpClient.close();
    }
}
