// Stand-in for the generic crawl API v2 model: the kinds of ENOVIA records a crawl can be restricted to.
package com.ds.apollo.crawler.service.v2;

public enum ERCrawlableType {
    ACCESS_LIST, ASSOCIATION, ATTRIBUTE, BUSINESS_OBJECT, BUSINESS_OBJECT_TYPE, CONNECTION, CONNECTION_TYPE, DIMENSION, FORMAT, GROUP,
    INTERFACE_TYPE, PACKAGE, PATH, PATH_TYPE, PERSON, POLICY, ROLE
}
