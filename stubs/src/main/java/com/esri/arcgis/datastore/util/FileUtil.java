// Stands in for the data store host's class of the same name; the host program that loads patches is not part of this project.
package com.esri.arcgis.datastore.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

public class FileUtil
{
    /** Deletes the folder and everything below it. */
    public static void deleteDir(String dir)
            throws IOException
    {
        try (Stream<Path> paths = Files.walk(Paths.get(dir))) {
            for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        }
    }
}
