// Stand-in for the ER crawler configuration v1 model (ER crawler jar): the types of items the crawler reads.
package com.ds.apollo.er.crawler.config;

public enum CrawlableType {
    ACCESS_LIST, ASSOCIATION, ATTRIBUTE, BUSINESS_OBJECT, BUSINESS_OBJECT_TYPE, CONNECTION, CONNECTION_TYPE, DIMENSION, FORMAT,
    GROUP, INTERFACE_TYPE, PACKAGE, PATH, PATH_TYPE, PERSON, POLICY, ROLE
}
