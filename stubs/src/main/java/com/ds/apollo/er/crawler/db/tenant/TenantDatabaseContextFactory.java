// Stand-in for the ENOVIA database access: opens file-backed tenant contexts from a root folder (one sub folder per tenant).
package com.ds.apollo.er.crawler.db.tenant;

import com.ds.apollo.er.crawler.util.Strings;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import matrix.util.MatrixException;

public class TenantDatabaseContextFactory {

    // The root folder, when set; otherwise the server URL when it is file:<path> or a plain path (relative to user.dir).
    private static final String DATA_DIR_PROPERTY = "er.crawler.enovia.dataDir";

    private final String enoviaServerUrl;

    public TenantDatabaseContextFactory(final String url) {
        this.enoviaServerUrl = Strings.requireNotNullOrEmpty(url, "enoviaServerUrl");
    }

    // The folders need no login: the context user, password, role and user-agent flag are not used.
    public TenantDatabaseContextFactory(final String enoviaServerUrl, final String username, final String password, final String role,
            final boolean useUserAgentAuth) {
        this(enoviaServerUrl);
    }

    public String getEnoviaServerUrl() {
        return this.enoviaServerUrl;
    }

    public TenantDatabaseContext makeContext(final String tenant) throws MatrixException {
        Strings.requireNotNullOrEmpty(tenant, "tenant");
        final Path rootDirPath = rootDirPath();
        if (rootDirPath == null || !Files.isDirectory(rootDirPath)) {
            throw new MatrixException("ENOVIA database unreachable [url='" + this.enoviaServerUrl + "', dir='" + rootDirPath + "']");
        }
        final Path tenantDirPath = rootDirPath.resolve(tenant);
        if (!Files.isDirectory(tenantDirPath)) {
            throw new MatrixException("Unknown tenant [tenant='" + tenant + "', dir='" + tenantDirPath + "']");
        }
        return new TenantDatabaseContext(tenant, tenantDirPath);
    }

    private Path rootDirPath() {
        final String location = System.getProperty(DATA_DIR_PROPERTY, this.enoviaServerUrl);
        try {
            if (location.startsWith("file://")) {
                return Paths.get(URI.create(location));
            }
            final String path = location.startsWith("file:") ? location.substring("file:".length()) : location;
            return path.contains("://") ? null : Paths.get(System.getProperty("user.dir")).resolve(path).normalize();
        }
        catch (final IllegalArgumentException exc) {
            return null;
        }
    }
}
