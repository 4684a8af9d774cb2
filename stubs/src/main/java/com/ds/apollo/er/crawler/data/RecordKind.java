// Stand-in for the crawler engine: the kinds of records read from the ENOVIA database.
package com.ds.apollo.er.crawler.data;

public enum RecordKind {
    ACCESS_LIST, ASSOCIATION, ATTRIBUTE, BUSINESS_OBJECT, BUSINESS_OBJECT_TYPE, CONNECTION, CONNECTION_TYPE, DIMENSION, FORMAT,
    GROUP, INTERFACE_TYPE, PACKAGE, PATH, PATH_TYPE, PERSON, POLICY, ROLE
}
