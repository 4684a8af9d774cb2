// Stand-in for the generic crawl API v2: parameters naming the crawl activity they apply to.
package com.ds.apollo.crawler.service.v2;

public interface ActivityAware {

    String getActivity();
}
