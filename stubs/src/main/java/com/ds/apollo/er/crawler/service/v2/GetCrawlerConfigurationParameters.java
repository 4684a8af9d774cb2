// Stand-in for the ER maintenance API v2 model: parameters of the 'getCrawlerConfiguration' operation.
package com.ds.apollo.er.crawler.service.v2;

public class GetCrawlerConfigurationParameters {

    @Override
    public String toString() {
        return "GetCrawlerConfigurationParameters[]";
    }
}
