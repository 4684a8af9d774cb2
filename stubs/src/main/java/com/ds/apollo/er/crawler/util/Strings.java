// Stand-in for the ER crawler utils: the same checks as com.ds.apollo.crawler.utils.Strings, under the ER package name.
package com.ds.apollo.er.crawler.util;

public class Strings extends com.ds.apollo.crawler.utils.Strings {

    private Strings() {
    }
}
