// Stand-in for the eco HTTP runtime behind the generated API servlets: the one dispatcher of the four API base servlets.
package com.exalead.eco;

import com.ds.apollo.er.crawler.service.v2.ApiResponseBuilder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.TextNode;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * The operation is the path info ("/ping" -> method "ping" of the API interface). Arguments:
 * - PARAMETERS_OBJECT (v2): the JSON body (empty = {}) is read into the method's parameter; an ApiResponseBuilder
 *   parameter gets a builder writing to the response.
 * - PARAMETER_NAMES (v1): each parameter is bound by its name (-parameters) from the query parameters (GET; a list
 *   parameter takes every value) or from the keys of a JSON object body (POST).
 * Answers: 200 + JSON of the result (an ApiResponse's entity), 204 for void/null; ApiException -> its status,
 * CrawlApiErrorException -> 500 + JSON of its CrawlApiError, unknown operation 404, unreadable JSON 400, others 500;
 * error bodies are {"status":N,"message":"..."}.
 */
public final class ApiDispatcher {

    public enum Binding { PARAMETERS_OBJECT, PARAMETER_NAMES }

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiDispatcher.class);
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static void dispatch(final HttpServletRequest request, final HttpServletResponse response,
            final Class<?> apiType, final Callable<?> apiSupplier, final Binding binding) throws IOException {
        Objects.requireNonNull(apiType, "apiType");
        Objects.requireNonNull(apiSupplier, "apiSupplier");
        final String operation = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        try {
            final Object api = apiSupplier.call();
            final Method method = Arrays.stream(apiType.getMethods())
                    .filter(m -> m.getName().equals(operation) && !operation.equals("getCrawlerEnvironment"))
                    .findFirst()
                    .orElseThrow(() -> new HttpError(HttpServletResponse.SC_NOT_FOUND, "Unknown operation '" + operation + "'"));
            LOGGER.debug("Dispatching request [operation='{}', method='{}']", operation, request.getMethod());
            final Object result = invoke(api, method, bind(request, response, method, binding));
            if (!response.isCommitted()) { // else an ApiResponseBuilder has answered
                writeResult(response, result);
            }
        } catch (final Exception e) {
            writeError(response, operation, e);
        }
    }

    private static Object[] bind(final HttpServletRequest request, final HttpServletResponse response,
            final Method method, final Binding binding) {
        final boolean fromQuery = binding == Binding.PARAMETER_NAMES && !"POST".equalsIgnoreCase(request.getMethod());
        final JsonNode body = fromQuery ? null : readBody(request);
        final Parameter[] parameters = method.getParameters();
        final Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            final Parameter parameter = parameters[i];
            if (parameter.getType() == ApiResponseBuilder.class) {
                args[i] = new ApiResponseBuilder(response);
            } else {
                final JsonNode node = binding == Binding.PARAMETERS_OBJECT ? body
                        : fromQuery ? queryNode(request, parameter) : body.get(parameter.getName());
                args[i] = node == null ? null : convert(node, parameter.getParameterizedType(), parameter.getName());
            }
        }
        return args;
    }

    private static JsonNode queryNode(final HttpServletRequest request, final Parameter parameter) {
        final String[] values = request.getParameterValues(parameter.getName());
        if (values == null) {
            return null;
        }
        if (!Iterable.class.isAssignableFrom(parameter.getType())) {
            return TextNode.valueOf(values[0]);
        }
        final ArrayNode array = JsonNodeFactory.instance.arrayNode();
        Arrays.stream(values).forEach(array::add);
        return array;
    }

    private static JsonNode readBody(final HttpServletRequest request) {
        final JsonNode node;
        try (Reader reader = new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8)) {
            node = OBJECT_MAPPER.readTree(reader);
        } catch (final IOException e) {
            throw new HttpError(HttpServletResponse.SC_BAD_REQUEST, "Unreadable JSON body: " + e.getMessage());
        }
        if (node.isMissingNode()) {
            return JsonNodeFactory.instance.objectNode();
        }
        if (!node.isObject()) {
            throw new HttpError(HttpServletResponse.SC_BAD_REQUEST, "Unreadable JSON body: an object is expected");
        }
        return node;
    }

    private static Object convert(final JsonNode node, final Type type, final String name) {
        try {
            return OBJECT_MAPPER.convert(node, type);
        } catch (final IOException e) {
            throw new HttpError(HttpServletResponse.SC_BAD_REQUEST, "Unreadable JSON for '" + name + "': " + e.getMessage());
        }
    }

    private static Object invoke(final Object api, final Method method, final Object[] args) throws Exception {
        try {
            return method.invoke(api, args);
        } catch (final InvocationTargetException e) {
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw (Exception) e.getCause();
        }
    }

    private static void writeResult(final HttpServletResponse response, final Object result) throws IOException {
        Object value = result;
        if (value instanceof com.ds.apollo.crawler.service.v2.ApiResponse<?> apiResponse) {
            value = apiResponse.getEntity();
        } else if (value instanceof com.ds.apollo.er.crawler.service.v2.ApiResponse<?> apiResponse) {
            value = apiResponse.getEntity();
        }
        if (value == null) {
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
        } else {
            writeJson(response, HttpServletResponse.SC_OK, value);
        }
    }

    private static void writeError(final HttpServletResponse response, final String operation, final Exception e)
            throws IOException {
        int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        Object body = null;
        if (e instanceof HttpError error) {
            status = error.status;
        } else if (e instanceof com.ds.apollo.crawler.service.v2.ApiException apiException) {
            status = apiException.getStatus();
        } else if (e instanceof com.ds.apollo.er.crawler.service.v2.ApiException apiException) {
            status = apiException.getStatus();
        } else if (e instanceof com.ds.apollo.er.crawler.service.CrawlApiErrorException crawlApiErrorException) {
            body = crawlApiErrorException.getCrawlApiError();
        } else if (e instanceof com.ds.apollo.crawler.service.CrawlApiErrorException crawlApiErrorException) {
            body = crawlApiErrorException.getCrawlApiError();
        } else { // the APIs log the errors they answer, not this one
            LOGGER.error("Operation failed [operation='{}']", operation, e);
        }
        if (body == null) {
            final Map<String, Object> error = new LinkedHashMap<>();
            error.put("status", status);
            error.put("message", Objects.requireNonNullElse(e.getMessage(), e.getClass().getName()));
            body = error;
        }
        writeJson(response, status, body);
    }

    private static void writeJson(final HttpServletResponse response, final int status, final Object value)
            throws IOException {
        final StringWriter json = new StringWriter();
        OBJECT_MAPPER.serialize(json, value);
        final byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        response.setStatus(status);
        response.setContentType("application/json; charset=UTF-8");
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }

    // An answer decided by the dispatcher itself (404, 400).
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        private final int status;

        HttpError(final int status, final String message) {
            super(message);
            this.status = status;
        }
    }

    private ApiDispatcher() {
    }
}
