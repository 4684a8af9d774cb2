// Stand-in for the ER maintenance API v2 model: parameters of the 'getDianosticZipFile' operation (sic).
package com.ds.apollo.er.crawler.service.v2;

public class GetDianosticZipFileParameters {

    static final int DEFAULT_MAX_LOGS_DAYS = 0;
    static final int DEFAULT_MAX_LOGS_SIZE_IN_MB = 100;

    private Integer maxLogsDays;
    private Integer maxLogsSizeInMB;

    // Never null: unset means no age limit (0).
    public Integer getMaxLogsDays() {
        return maxLogsDays == null ? DEFAULT_MAX_LOGS_DAYS : maxLogsDays;
    }

    // Never null: unset means 100 MB.
    public Integer getMaxLogsSizeInMB() {
        return maxLogsSizeInMB == null ? DEFAULT_MAX_LOGS_SIZE_IN_MB : maxLogsSizeInMB;
    }

    @Override
    public String toString() {
        return "GetDianosticZipFileParameters[maxLogsDays=" + maxLogsDays + ", maxLogsSizeInMB=" + maxLogsSizeInMB + "]";
    }
}
