// Stand-in for the ER crawler utils: zips a folder's files, entries relative to the folder.
package com.ds.apollo.er.crawler.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    // Writes the zip to out (finished, not closed); includeDir prefixes the entries with the folder's name.
    public static int createZip(final File dir, final OutputStream out, final boolean includeDir) throws IOException {
        final Path root = dir.toPath();
        final List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).toList();
        }
        final ZipOutputStream zip = new ZipOutputStream(out);
        for (final Path file : files) {
            zip.putNextEntry(new ZipEntry((includeDir ? dir.getName() + "/" : "") + root.relativize(file).toString().replace(File.separatorChar, '/')));
            Files.copy(file, zip);
            zip.closeEntry();
        }
        zip.finish();
        zip.flush();
        return files.size();
    }

    private ZipHelper() {
    }
}
