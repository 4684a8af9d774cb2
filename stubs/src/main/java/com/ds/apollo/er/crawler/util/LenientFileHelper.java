// Stand-in for the ER crawler utils: file copies that log, and skip what fails when lenient.
package com.ds.apollo.er.crawler.util;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

public class LenientFileHelper {

    public static void copyDirectory(final Logger logger, final File src, final File dst, final boolean lenient) throws IOException {
        Objects.requireNonNull(logger, "logger");
        Objects.requireNonNull(src, "src");
        Objects.requireNonNull(dst, "dst");
        if (!lenient) {
            FileUtils.copyDirectory(src, dst);
            logger.debug("Copied directory [src='{}', dst='{}']", src.getAbsolutePath(), dst.getAbsolutePath());
            return;
        }
        if (!dst.isDirectory() && !dst.mkdirs()) {
            logger.warn("Skipped directory that cannot be created [dst='{}']", dst.getAbsolutePath());
            return;
        }
        final File[] children = src.listFiles();
        if (children == null) {
            logger.warn("Skipped directory that cannot be listed [src='{}']", src.getAbsolutePath());
            return;
        }
        for (final File child : children) {
            final File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                copyDirectory(logger, child, target, true);
            } else {
                try {
                    FileUtils.copyFile(child, target);
                    logger.debug("Copied file [src='{}', dst='{}']", child.getAbsolutePath(), target.getAbsolutePath());
                } catch (final IOException e) {
                    logger.warn("Skipped file that cannot be copied [src='{}', dst='{}']: {}", child.getAbsolutePath(), target.getAbsolutePath(), e.getMessage());
                }
            }
        }
    }

    public static void copyFileToDirectory(final Logger logger, final File file, final File dstDir, final boolean lenient) throws IOException {
        Objects.requireNonNull(logger, "logger");
        Objects.requireNonNull(file, "file");
        Objects.requireNonNull(dstDir, "dstDir");
        try {
            FileUtils.copyFileToDirectory(file, dstDir);
            logger.debug("Copied file [src='{}', dstDir='{}']", file.getAbsolutePath(), dstDir.getAbsolutePath());
        } catch (final IOException e) {
            if (!lenient) {
                throw e;
            }
            logger.warn("Skipped file that cannot be copied [src='{}', dstDir='{}']: {}", file.getAbsolutePath(), dstDir.getAbsolutePath(), e.getMessage());
        }
    }

    private LenientFileHelper() {
    }
}
