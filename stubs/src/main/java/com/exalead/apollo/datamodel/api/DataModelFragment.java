// Stand-in for the Exalead data model API: a named fragment of the index data model with its attribute types.
package com.exalead.apollo.datamodel.api;

import java.util.Map;

public class DataModelFragment {

    private final String name;
    private final Map<String, String> attributes;

    public DataModelFragment(final String name, final Map<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
    }
}
