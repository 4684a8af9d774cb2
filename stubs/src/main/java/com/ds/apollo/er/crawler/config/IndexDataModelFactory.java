// Stand-in for the ER crawler library: lists the index data model fragments of a tenant from its data model in the ENOVIA database.
package com.ds.apollo.er.crawler.config;

import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;
import com.exalead.apollo.datamodel.api.DataModelFragment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class IndexDataModelFactory {

    private static final String STRING_TYPE = "string";
    private static final String TEXT_TYPE = "text";

    public static Set<DataModelFragment> listDataModelFragments(final TenantDatabaseContext context, final boolean useText) throws IOException {
        Objects.requireNonNull(context, "context");
        final Map<String, Map<String, String>> dataModel;
        try {
            dataModel = context.getDataModel();
        } catch (final UncheckedIOException e) {
            throw e.getCause();
        }
        final Set<DataModelFragment> fragments = new LinkedHashSet<>();
        for (final Map.Entry<String, Map<String, String>> fragment : dataModel.entrySet()) {
            final Map<String, String> attributes = new LinkedHashMap<>();
            fragment.getValue().forEach((attribute, type) -> attributes.put(attribute, useText && STRING_TYPE.equals(type) ? TEXT_TYPE : type));
            fragments.add(new DataModelFragment(fragment.getKey(), attributes));
        }
        return fragments;
    }

    private IndexDataModelFactory() {
    }
}
