// Stand-in for the generic crawl API v2 model: the index data model of a tenant, as data model fragments.
package com.ds.apollo.crawler.service.v2;

import com.exalead.apollo.datamodel.api.DataModelFragment;
import java.util.List;

public class IndexDataModel {

    private List<DataModelFragment> fragments;

    public IndexDataModel withFragments(final List<DataModelFragment> fragments) {
        this.fragments = fragments;
        return this;
    }
}
