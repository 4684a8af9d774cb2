// Stand-in for the SGI manager Kafka API client: Kafka server list (GET <sgiUrl>/sgi-manager/api/4/kafka/list, a JSON array of strings).
package com.exalead.sgi.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KafkaApiClient {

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

        public KafkaApiClient build() {
            return new KafkaApiClient(this.sgiHttpClient, List.copyOf(this.interceptors));
        }
    }

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final SgiHttpClient sgiHttpClient;
    private final List<RequestInterceptor> interceptors;

    private KafkaApiClient(final SgiHttpClient sgiHttpClient, final List<RequestInterceptor> interceptors) {
        this.sgiHttpClient = sgiHttpClient;
        this.interceptors = interceptors;
    }

    public List<String> getKafkaUrlList() throws IOException {
        return OBJECT_MAPPER.readValue(this.sgiHttpClient.get("/kafka/list", this.interceptors), new TypeReference<List<String>>() { });
    }
}
