// Stand-in for the ER maintenance API v2 library: lets an operation answer raw bytes instead of JSON.
package com.ds.apollo.er.crawler.service.v2;

import com.google.common.net.MediaType;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import javax.servlet.http.HttpServletResponse;

public class ApiResponseBuilder {

    @FunctionalInterface
    public interface BytesWriter {
        void write(OutputStream out) throws IOException;
    }

    private final HttpServletResponse response;

    public ApiResponseBuilder(final HttpServletResponse response) {
        this.response = Objects.requireNonNull(response, "response");
    }

    // The bytes are buffered first, so that a failing writer still lets the caller answer an error.
    public void writeResponseBytes(final MediaType mediaType, final BytesWriter writer) throws IOException {
        Objects.requireNonNull(mediaType, "mediaType");
        Objects.requireNonNull(writer, "writer");
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        writer.write(buffer);
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(mediaType.toString());
        response.setContentLength(buffer.size());
        buffer.writeTo(response.getOutputStream());
        response.flushBuffer();
    }
}
