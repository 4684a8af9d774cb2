// Stand-in for the generic crawl API v2 model: parameters of the 'getIndexDataModel' operation.
package com.ds.apollo.crawler.service.v2;

public class GetIndexDataModelParameters {

    private Boolean useText;

    // Never null: unset means false.
    public Boolean isUseText() {
        return Boolean.TRUE.equals(useText);
    }

    @Override
    public String toString() {
        return "GetIndexDataModelParameters[useText=" + useText + "]";
    }
}
