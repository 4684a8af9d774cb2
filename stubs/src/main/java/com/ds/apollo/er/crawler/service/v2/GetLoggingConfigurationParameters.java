// Stand-in for the ER maintenance API v2 model: parameters of the 'getLoggingConfiguration' operation.
package com.ds.apollo.er.crawler.service.v2;

public class GetLoggingConfigurationParameters {

    @Override
    public String toString() {
        return "GetLoggingConfigurationParameters[]";
    }
}
