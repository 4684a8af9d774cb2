// Stand-in for the ER maintenance API v2 model: parameters of the 'getStackTraces' operation.
package com.ds.apollo.er.crawler.service.v2;

public class GetStackTracesParameters {

    @Override
    public String toString() {
        return "GetStackTracesParameters[]";
    }
}
