// Stand-in for the ER crawler library: a crawler environment keeping config, data sets and logs under one data dir.
package com.ds.apollo.er.crawler;

import com.ds.apollo.er.crawler.ERCrawlerConstants.Crawler.DataDir.Component;
import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContextFactory;
import com.ds.apollo.er.crawler.util.Strings;

import java.nio.file.Path;
import java.util.Objects;

public class DirectoryBasedCrawlerEnvironment implements ICrawlerEnvironment {

    private final Path dataDirPath;
    private final boolean cloudEnvironment;
    private final TenantDatabaseContextFactory tenantDbContextFactory;

    public DirectoryBasedCrawlerEnvironment(final Path dataDirPath, final boolean cloudEnvironment,
            final TenantDatabaseContextFactory tenantDbContextFactory) {
        this.dataDirPath = Objects.requireNonNull(dataDirPath, "dataDirPath").toAbsolutePath().normalize();
        this.cloudEnvironment = cloudEnvironment;
        this.tenantDbContextFactory = Objects.requireNonNull(tenantDbContextFactory, "tenantDbContextFactory");
    }

    @Override
    public Path getConfigDirPath() {
        return this.dataDirPath.resolve(Component.CONFIG.getDirName());
    }

    @Override
    public Path getDataSetsRootDirPath() {
        return this.dataDirPath.resolve(Component.DATASETS.getDirName());
    }

    @Override
    public Path getDataSetsDirPath(final String activity) {
        Strings.requireNotNullOrEmpty(activity, "activity");
        return getDataSetsRootDirPath().resolve(activity);
    }

    @Override
    public Path getLogDirPath() {
        return this.dataDirPath.resolve(Component.LOG.getDirName());
    }

    @Override
    public TenantDatabaseContextFactory getTenantDatabaseContextFactory() {
        return this.tenantDbContextFactory;
    }

    @Override
    public boolean isCloudEnvironment() {
        return this.cloudEnvironment;
    }
}
