// Stand-in for the ER crawl API v1 (ER crawler service jar): the index data model of a tenant.
package com.ds.apollo.er.crawler.service;

import com.exalead.apollo.datamodel.api.DataModelFragment;
import java.util.List;

public class IndexDataModel {

    private List<DataModelFragment> fragments;
    private List<String> packages;

    public IndexDataModel withFragments(final List<DataModelFragment> fragments) {
        this.fragments = fragments;
        return this;
    }

    public List<DataModelFragment> getFragments() {
        return fragments;
    }

    public List<String> getPackages() {
        return packages;
    }
}
