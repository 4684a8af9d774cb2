// Stand-in for the ER crawler library: where a crawler keeps its files and how it reaches the ENOVIA database.
package com.ds.apollo.er.crawler;

import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContextFactory;

import java.nio.file.Path;

public interface ICrawlerEnvironment {

    Path getConfigDirPath();

    Path getDataSetsRootDirPath();

    Path getDataSetsDirPath(String activity);

    Path getLogDirPath();

    TenantDatabaseContextFactory getTenantDatabaseContextFactory();

    boolean isCloudEnvironment();
}
