// Stand-in for the ER crawler library: the directory based crawler environment rooted at <user.dir>/.er-crawler.
package com.ds.apollo.er.crawler;

import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContextFactory;

import java.nio.file.Paths;

public class UserDirBasedCrawlerEnvironment extends DirectoryBasedCrawlerEnvironment {

    private static final String BASE_DIR_NAME = ".er-crawler";

    public UserDirBasedCrawlerEnvironment(final TenantDatabaseContextFactory tenantDbContextFactory) {
        super(Paths.get(System.getProperty("user.dir")).resolve(BASE_DIR_NAME), false, tenantDbContextFactory);
    }
}
