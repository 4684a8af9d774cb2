// Stand-in for the ER maintenance API v2 model: parameters of the 'getCrawlerStatus' operation.
package com.ds.apollo.er.crawler.service.v2;

public class GetCrawlerStatusParameters {

    @Override
    public String toString() {
        return "GetCrawlerStatusParameters[]";
    }
}
