// Stand-in for the ER maintenance API v2 model: parameters of the 'getDianosticZipFile' operation (sic).
package com.ds.apollo.er.crawler.service.v2;

public class GetDianosticZipFileParameters {

    private Integer maxLogsDays = 0; // no age limit
    private Integer maxLogsSizeInMB = 100;

    public Integer getMaxLogsDays() {
        return maxLogsDays;
    }

    public Integer getMaxLogsSizeInMB() {
        return maxLogsSizeInMB;
    }

    @Override
    public String toString() {
        return "GetDianosticZipFileParameters[maxLogsDays=" + maxLogsDays + ", maxLogsSizeInMB=" + maxLogsSizeInMB + "]";
    }
}
