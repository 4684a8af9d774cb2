// Stand-in for the ER crawler utils: file copies that log, and skip what fails when lenient.
package com.ds.apollo.er.crawler.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

public class LenientFileHelper {

    public static void copyDirectory(final Logger logger, final File src, final File dst, final boolean lenient) throws IOException {
        final File[] children = src.listFiles();
        if (children == null) {
            skipOrThrow(logger, src, dst, lenient, new IOException("Unable to list directory '" + src + "'"));
            return;
        }
        for (final File child : children) {
            if (child.isDirectory()) {
                copyDirectory(logger, child, new File(dst, child.getName()), lenient);
            }
            else {
                copyFileToDirectory(logger, child, dst, lenient);
            }
        }
    }

    public static void copyFileToDirectory(final Logger logger, final File file, final File dstDir, final boolean lenient) throws IOException {
        try {
            FileUtils.copyFileToDirectory(file, dstDir);
            logger.debug("Copied file [src='{}', dstDir='{}']", file, dstDir);
        }
        catch (final IOException exc) {
            skipOrThrow(logger, file, dstDir, lenient, exc);
        }
    }

    private static void skipOrThrow(final Logger logger, final File src, final File dst, final boolean lenient, final IOException exc)
            throws IOException {
        if (!lenient) {
            throw exc;
        }
        logger.warn("Skipped what cannot be copied [src='{}', dst='{}']: {}", src, dst, exc.getMessage());
    }

    private LenientFileHelper() {
    }
}
