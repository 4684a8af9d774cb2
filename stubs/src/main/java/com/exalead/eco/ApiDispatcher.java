// Stand-in for the eco HTTP runtime behind the generated API servlets: the one dispatcher of the four API base servlets.
package com.exalead.eco;

import com.ds.apollo.er.crawler.service.v2.ApiResponseBuilder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.TextNode;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * The operation is the path info ("/ping" -> method "ping" of the API's interfaces). Arguments:
 * - PARAMETERS_OBJECT (v2): the JSON body (empty = {}) is read into the method's parameter; an ApiResponseBuilder
 *   parameter gets a builder writing to the response.
 * - PARAMETER_NAMES (v1): each parameter is bound by its name (-parameters) from the query parameters (GET) or from
 *   the keys of a JSON object body (POST).
 * Answers: 200 + JSON of the result (an ApiResponse's entity), 204 for void/null; ApiException -> its status,
 * CrawlApiErrorException -> 500 + JSON of its CrawlApiError, unknown operation 404, unreadable JSON 400, others 500;
 * error bodies are {"status":N,"message":"..."}.
 */
public final class ApiDispatcher {

    public enum Binding { PARAMETERS_OBJECT, PARAMETER_NAMES }

    @FunctionalInterface
    public interface ApiSupplier {
        Object get() throws Exception;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiDispatcher.class);
    private static final String JSON_CONTENT_TYPE = "application/json; charset=UTF-8";
    private static final Set<String> NOT_OPERATIONS = Set.of("getCrawlerEnvironment");
    private static final Set<Class<?>> SCALARS = Set.of(String.class, Boolean.class, Long.class, Integer.class,
            boolean.class, long.class, int.class);
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static void dispatch(final HttpServletRequest request, final HttpServletResponse response,
            final Class<?> apiType, final ApiSupplier apiSupplier, final Binding binding) throws IOException {
        Objects.requireNonNull(apiType, "apiType");
        Objects.requireNonNull(apiSupplier, "apiSupplier");
        final String pathInfo = request.getPathInfo();
        final String operation = pathInfo == null ? "" : pathInfo.startsWith("/") ? pathInfo.substring(1) : pathInfo;
        try {
            final Object api = Objects.requireNonNull(apiSupplier.get(), "api");
            final Method method = findOperation(api.getClass(), apiType, operation);
            if (method == null) {
                throw new HttpError(HttpServletResponse.SC_NOT_FOUND, "Unknown operation '" + operation + "'");
            }
            LOGGER.debug("Dispatching request [operation='{}', method='{}']", operation, request.getMethod());
            final ApiResponseBuilder builder = new ApiResponseBuilder(response);
            final Object[] args = binding == Binding.PARAMETERS_OBJECT
                    ? bindParametersObject(request, method, builder)
                    : bindParameterNames(request, method);
            final Object result = invoke(api, method, args);
            if (!builder.isWritten()) {
                writeResult(response, result);
            }
        } catch (final Exception e) {
            writeError(response, operation, e);
        }
    }

    private static Method findOperation(final Class<?> apiClass, final Class<?> apiType, final String operation) {
        if (NOT_OPERATIONS.contains(operation)) {
            return null;
        }
        final Deque<Class<?>> toVisit = new ArrayDeque<>();
        final Set<Class<?>> visited = new HashSet<>();
        for (Class<?> c = apiClass; c != null; c = c.getSuperclass()) {
            toVisit.addAll(Arrays.asList(c.getInterfaces()));
        }
        while (!toVisit.isEmpty()) {
            final Class<?> iface = toVisit.removeFirst();
            if (!visited.add(iface)) {
                continue;
            }
            if (apiType.isAssignableFrom(iface)) {
                for (final Method m : iface.getMethods()) {
                    if (m.getName().equals(operation) && !Modifier.isStatic(m.getModifiers())) {
                        return m;
                    }
                }
            }
            toVisit.addAll(Arrays.asList(iface.getInterfaces()));
        }
        return null;
    }

    private static Object[] bindParametersObject(final HttpServletRequest request, final Method method,
            final ApiResponseBuilder builder) throws IOException {
        final Parameter[] parameters = method.getParameters();
        final Object[] args = new Object[parameters.length];
        JsonNode body = null;
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].getType() == ApiResponseBuilder.class) {
                args[i] = builder;
            } else {
                if (body == null) {
                    body = readBody(request);
                }
                args[i] = convert(body, parameters[i].getParameterizedType(), "parameters");
            }
        }
        return args;
    }

    private static Object[] bindParameterNames(final HttpServletRequest request, final Method method)
            throws IOException {
        final Parameter[] parameters = method.getParameters();
        final Object[] args = new Object[parameters.length];
        final boolean fromQuery = !"POST".equalsIgnoreCase(request.getMethod());
        final JsonNode body = parameters.length == 0 || fromQuery ? null : readBody(request);
        for (int i = 0; i < parameters.length; i++) {
            final Parameter parameter = parameters[i];
            final JsonNode node = fromQuery ? queryNode(request, parameter) : body.get(parameter.getName());
            if (node == null || node.isNull()) {
                args[i] = parameter.getType().isPrimitive()
                        ? convert(NullNode.getInstance(), parameter.getParameterizedType(), parameter.getName())
                        : null;
            } else {
                args[i] = convert(node, parameter.getParameterizedType(), parameter.getName());
            }
        }
        return args;
    }

    // Scalars are taken as text; other types are JSON text, or a list of the values when the parameter is repeated.
    private static JsonNode queryNode(final HttpServletRequest request, final Parameter parameter) {
        final String[] values = request.getParameterValues(parameter.getName());
        if (values == null || values.length == 0) {
            return null;
        }
        if (SCALARS.contains(parameter.getType()) || parameter.getType().isEnum()) {
            return TextNode.valueOf(values[0]);
        }
        if (values.length > 1
                || (Iterable.class.isAssignableFrom(parameter.getType()) && !values[0].trim().startsWith("["))) {
            final ArrayNode array = JsonNodeFactory.instance.arrayNode();
            for (final String value : values) {
                array.add(value);
            }
            return array;
        }
        try {
            return OBJECT_MAPPER.readTree(new StringReader(values[0]));
        } catch (final IOException e) {
            throw new HttpError(HttpServletResponse.SC_BAD_REQUEST,
                    "Unreadable JSON in parameter '" + parameter.getName() + "': " + describe(e));
        }
    }

    private static JsonNode readBody(final HttpServletRequest request) {
        final String encoding = request.getCharacterEncoding();
        final Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        final JsonNode node;
        try (Reader reader = new InputStreamReader(request.getInputStream(), charset)) {
            node = OBJECT_MAPPER.readTree(reader);
        } catch (final IOException e) {
            throw new HttpError(HttpServletResponse.SC_BAD_REQUEST, "Unreadable JSON body: " + describe(e));
        }
        if (node == null || node.isMissingNode() || node.isNull()) {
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
        } catch (final IOException | IllegalArgumentException e) {
            throw new HttpError(HttpServletResponse.SC_BAD_REQUEST,
                    "Unreadable JSON for '" + name + "': " + describe(e));
        }
    }

    private static Object invoke(final Object api, final Method method, final Object[] args) throws Exception {
        try {
            return method.invoke(api, args);
        } catch (final InvocationTargetException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw (Exception) cause;
        }
    }

    private static void writeResult(final HttpServletResponse response, final Object result) throws IOException {
        Object value = result;
        if (value instanceof com.ds.apollo.crawler.service.v2.ApiResponse) {
            value = ((com.ds.apollo.crawler.service.v2.ApiResponse<?>) value).getEntity();
        } else if (value instanceof com.ds.apollo.er.crawler.service.v2.ApiResponse) {
            value = ((com.ds.apollo.er.crawler.service.v2.ApiResponse<?>) value).getEntity();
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
        if (e instanceof HttpError) {
            status = ((HttpError) e).status;
        } else if (e instanceof com.ds.apollo.crawler.service.v2.ApiException) {
            status = ((com.ds.apollo.crawler.service.v2.ApiException) e).getStatus();
        } else if (e instanceof com.ds.apollo.er.crawler.service.v2.ApiException) {
            status = ((com.ds.apollo.er.crawler.service.v2.ApiException) e).getStatus();
        } else if (e instanceof com.ds.apollo.er.crawler.service.CrawlApiErrorException) {
            body = ((com.ds.apollo.er.crawler.service.CrawlApiErrorException) e).getCrawlApiError();
        } else if (e instanceof com.ds.apollo.crawler.service.CrawlApiErrorException) {
            body = ((com.ds.apollo.crawler.service.CrawlApiErrorException) e).getCrawlApiError();
        }
        if (status == HttpServletResponse.SC_INTERNAL_SERVER_ERROR) {
            LOGGER.error("Operation failed [operation='{}', status='{}']", operation, status, e);
        } else if (status > HttpServletResponse.SC_INTERNAL_SERVER_ERROR) {
            LOGGER.warn("Operation unavailable [operation='{}', status='{}', message='{}']", operation, status,
                    e.getMessage());
        } else {
            LOGGER.debug("Operation refused [operation='{}', status='{}', message='{}']", operation, status,
                    e.getMessage());
        }
        if (response.isCommitted()) {
            return;
        }
        response.resetBuffer();
        if (body == null) {
            final Map<String, Object> error = new LinkedHashMap<>();
            error.put("status", status);
            error.put("message", e.getMessage() != null ? e.getMessage() : e.getClass().getName());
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
        response.setContentType(JSON_CONTENT_TYPE);
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }

    private static String describe(final Exception e) {
        return e instanceof JsonProcessingException
                ? ((JsonProcessingException) e).getOriginalMessage()
                : e.getMessage();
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
