// Stand-in for the ER crawler library: lists the index data model fragments of a tenant from its data model in the ENOVIA database.
package com.ds.apollo.er.crawler.config;

import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;
import com.exalead.apollo.datamodel.api.DataModelFragment;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public final class IndexDataModelFactory {

    // useText: string attributes become text attributes.
    public static Set<DataModelFragment> listDataModelFragments(final TenantDatabaseContext context, final boolean useText) throws IOException {
        final Set<DataModelFragment> fragments = new LinkedHashSet<>();
        context.getDataModel().forEach((name, attributes) -> {
            if (useText) {
                attributes.replaceAll((attribute, type) -> "string".equals(type) ? "text" : type);
            }
            fragments.add(new DataModelFragment(name, attributes));
        });
        return fragments;
    }

    private IndexDataModelFactory() {
    }
}
