// Stand-in for the ER maintenance API v2 model: parameters of the 'setLoggingConfiguration' operation.
package com.ds.apollo.er.crawler.service.v2;

import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;

public class SetLoggingConfigurationParameters {

    private LoggingConfiguration config;

    public LoggingConfiguration getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return "SetLoggingConfigurationParameters[config=" + config + "]";
    }
}
