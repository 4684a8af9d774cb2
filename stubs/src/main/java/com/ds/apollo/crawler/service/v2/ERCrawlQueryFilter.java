// Stand-in for the generic crawl API v2 model: an MQL where clause restricting the records of one kind.
package com.ds.apollo.crawler.service.v2;

public class ERCrawlQueryFilter {

    private String mqlWhereClause;
    private ERCrawlableType type;

    public ERCrawlQueryFilter withMqlWhereClause(final String mqlWhereClause) {
        this.mqlWhereClause = mqlWhereClause;
        return this;
    }

    public ERCrawlQueryFilter withType(final ERCrawlableType type) {
        this.type = type;
        return this;
    }

    public String getMqlWhereClause() {
        return mqlWhereClause;
    }

    public ERCrawlableType getType() {
        return type;
    }
}
