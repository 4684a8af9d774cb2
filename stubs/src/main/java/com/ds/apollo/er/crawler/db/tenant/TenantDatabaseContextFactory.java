// Stand-in for the ENOVIA database access: opens file-backed tenant contexts from a root folder (one sub folder per tenant).
package com.ds.apollo.er.crawler.db.tenant;

import com.ds.apollo.er.crawler.util.Strings;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TenantDatabaseContextFactory {

    public static final String DATA_DIR_PROPERTY = "er.crawler.enovia.dataDir";

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantDatabaseContextFactory.class);
    private static final String FILE_SCHEME = "file:";

    private final String enoviaServerUrl;
    private final String username;
    private final String password;
    private final String role;
    private final boolean useUserAgentAuth;

    public TenantDatabaseContextFactory(final String url) {
        this(url, null, null, null, false);
    }

    public TenantDatabaseContextFactory(final String enoviaServerUrl, final String username, final String password, final String role,
            final boolean useUserAgentAuth) {
        this.enoviaServerUrl = Strings.requireNotNullOrEmpty(enoviaServerUrl, "enoviaServerUrl");
        this.username = username;
        this.password = password;
        this.role = role;
        this.useUserAgentAuth = useUserAgentAuth;
    }

    public String getEnoviaServerUrl() {
        return this.enoviaServerUrl;
    }

    public TenantDatabaseContext makeContext(final String tenant) throws MatrixException {
        Strings.requireNotNullOrEmpty(tenant, "tenant");
        final Path rootDirPath = resolveRootDirPath();
        if (rootDirPath == null || !Files.isDirectory(rootDirPath)) {
            throw new MatrixException("ENOVIA database unreachable [url='" + this.enoviaServerUrl + "', dir='" + rootDirPath + "']");
        }
        final Path tenantDirPath = rootDirPath.resolve(tenant);
        if (!Files.isDirectory(tenantDirPath)) {
            throw new MatrixException("Unknown tenant [tenant='" + tenant + "', dir='" + tenantDirPath + "']");
        }
        LOGGER.debug("Opened tenant database context [tenant='{}', user='{}', role='{}', useUserAgentAuth='{}']", tenant, this.username,
                this.role, this.useUserAgentAuth);
        return new TenantDatabaseContext(tenant, tenantDirPath);
    }

    private Path resolveRootDirPath() {
        final String dataDir = System.getProperty(DATA_DIR_PROPERTY);
        try {
            if (dataDir != null && !dataDir.isEmpty()) {
                return resolveAgainstUserDir(Paths.get(dataDir));
            }
            if (this.enoviaServerUrl.startsWith("file://")) {
                return Paths.get(URI.create(this.enoviaServerUrl));
            }
            if (this.enoviaServerUrl.startsWith(FILE_SCHEME)) {
                return resolveAgainstUserDir(Paths.get(this.enoviaServerUrl.substring(FILE_SCHEME.length())));
            }
            if (this.enoviaServerUrl.contains("://")) {
                return null;
            }
            return resolveAgainstUserDir(Paths.get(this.enoviaServerUrl));
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }

    private static Path resolveAgainstUserDir(final Path path) {
        return Paths.get(System.getProperty("user.dir")).resolve(path).normalize();
    }
}
