// Stand-in for the ER crawl API v1 (ER crawler service jar): keeps the items of a type matching an MQL where clause.
package com.ds.apollo.er.crawler.service;

import com.ds.apollo.er.crawler.config.CrawlableType;

public class CrawlQueryFilter {

    private CrawlableType type;
    private String mqlWhereClause;

    public CrawlableType getType() {
        return type;
    }

    public String getMqlWhereClause() {
        return mqlWhereClause;
    }
}
