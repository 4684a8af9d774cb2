// Stand-in for the 3DEXPERIENCE registry client: looks a tenant's service up over HTTP (GET <url>/api/v1/platforms/<id>/services/<name>).
package com.dassault_systemes.registry.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegistryClient.class);
    private static final RegistryClient INSTANCE = new RegistryClient();

    private final ObjectMapper objectMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    private final CloseableHttpClient httpClient = HttpClients.createDefault();
    private volatile String url;

    public static RegistryClient getInstance() {
        return INSTANCE;
    }

    private RegistryClient() {
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public PlatformsDTO getServicesByPlatformNoAuth(final String platformId, final String serviceName) throws RegistryClientException {
        final String requestUrl = this.url + "/api/v1/platforms/" + encode(platformId) + "/services/" + encode(serviceName);
        LOGGER.debug("Fetching service from registry [url='{}']", requestUrl);
        try (CloseableHttpResponse response = this.httpClient.execute(new HttpGet(requestUrl))) {
            final int status = response.getStatusLine().getStatusCode();
            if (status / 100 != 2) {
                throw new RegistryClientException("registry answered status " + status + " [url='" + requestUrl + "']");
            }
            return this.objectMapper.readValue(response.getEntity().getContent(), PlatformsDTO.class);
        } catch (final IOException e) {
            throw new RegistryClientException("registry request failed: " + e.getMessage() + " [url='" + requestUrl + "']", e);
        }
    }

    private static String encode(final String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
