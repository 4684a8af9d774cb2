// Stand-in for the eco JSON mapper, over Jackson: model objects are mapped by their fields, nulls left out.
package com.exalead.eco;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

public class ObjectMapper {

    private final com.fasterxml.jackson.databind.ObjectMapper jackson = new com.fasterxml.jackson.databind.ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    public void serialize(final Writer writer, final Object value) throws IOException {
        jackson.writeValue(writer, value);
    }

    public <T> T deserialize(final Reader reader, final Class<T> type) throws IOException {
        return jackson.readValue(reader, type);
    }

    public JsonNode readTree(final Reader reader) throws IOException {
        return jackson.readTree(reader);
    }

    public Object convert(final JsonNode node, final Type type) throws IOException {
        return jackson.readerFor(jackson.constructType(type)).readValue(jackson.treeAsTokens(node));
    }
}
