// Stand-in for the SGI manager Kafka API client: Kafka server list (GET <sgiUrl>/sgi-manager/api/4/kafka/list, a JSON array of strings).
package com.exalead.sgi.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.List;

public class KafkaApiClient {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final SgiHttpClient sgiHttpClient;
    private final List<RequestInterceptor> interceptors;

    KafkaApiClient(final SgiHttpClient sgiHttpClient, final List<RequestInterceptor> interceptors) {
        this.sgiHttpClient = sgiHttpClient;
        this.interceptors = interceptors;
    }

    public List<String> getKafkaUrlList() throws IOException {
        return OBJECT_MAPPER.readValue(this.sgiHttpClient.get("/kafka/list", this.interceptors), new TypeReference<List<String>>() { });
    }
}
