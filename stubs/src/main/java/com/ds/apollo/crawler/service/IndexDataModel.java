// Stand-in for the generic crawl API v1 (apollo crawler service jar): the index data model of a tenant.
package com.ds.apollo.crawler.service;

import com.exalead.apollo.datamodel.api.DataModelFragment;
import java.util.List;

public class IndexDataModel {

    private List<DataModelFragment> fragments;
    private List<String> packages;

    public IndexDataModel withFragments(final List<DataModelFragment> fragments) {
        this.fragments = fragments;
        return this;
    }

    public IndexDataModel withPackages(final List<String> packages) {
        this.packages = packages;
        return this;
    }
}
