// Stand-in for the SGI manager HTTP client: runs GET requests on <sgiUrl>/sgi-manager/api/4/... through the request interceptors.
package com.exalead.sgi.api;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class SgiHttpClient implements AutoCloseable {

    private static final String API_V4_PATH = "/sgi-manager/api/4";
    private static final int TIMEOUT_IN_MILLI = 30_000;

    private final String apiUrl;
    private final CloseableHttpClient httpClient = HttpClients.custom()
            .setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT_IN_MILLI).setSocketTimeout(TIMEOUT_IN_MILLI).build())
            .build();

    public static SgiHttpClient of(final URL sgiUrl) {
        return new SgiHttpClient(Objects.requireNonNull(sgiUrl, "sgiUrl"));
    }

    private SgiHttpClient(final URL sgiUrl) {
        this.apiUrl = sgiUrl.toExternalForm().replaceAll("/+$", "") + API_V4_PATH;
    }

    public IndexApiClient.Builder newIndexApiClientBuilder() {
        return new IndexApiClient.Builder(this);
    }

    public KafkaApiClient.Builder newKafkaApiClientBuilder() {
        return new KafkaApiClient.Builder(this);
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
            final String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (status / 100 != 2) {
                throw new IOException("SGI manager answered status " + status + " [url='" + url + "']");
            }
            return body;
        }
    }

    @Override
    public void close() throws IOException {
        this.httpClient.close();
    }
}
