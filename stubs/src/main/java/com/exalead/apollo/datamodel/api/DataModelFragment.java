// Stand-in for the Exalead data model API: a named fragment of the index data model with its attribute types.
package com.exalead.apollo.datamodel.api;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class DataModelFragment {

    private String name;
    private Map<String, String> attributes;

    public DataModelFragment() {
    }

    public DataModelFragment(final String name, final Map<String, String> attributes) {
        this.name = Objects.requireNonNull(name, "name");
        this.attributes = new TreeMap<>(Objects.requireNonNull(attributes, "attributes"));
    }

    public String getName() {
        return this.name;
    }

    public Map<String, String> getAttributes() {
        return this.attributes == null ? null : Collections.unmodifiableMap(this.attributes);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DataModelFragment)) {
            return false;
        }
        final DataModelFragment fragment = (DataModelFragment) other;
        return Objects.equals(this.name, fragment.name) && Objects.equals(this.attributes, fragment.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.attributes);
    }

    @Override
    public String toString() {
        return "DataModelFragment[name='" + this.name + "', attributes=" + this.attributes + "]";
    }
}
