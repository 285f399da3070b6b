/*
 * Checks ElasticSearchDeletionPatch against a temporary data home. Each test lays out the same
 * entries, points system properties at them, applies the patch and checks which entries survive.
 * Both elastic folders are expected to go only when the stores list is spatioTemporal.
 */
package com.esri.arcgis.datastore.patch;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElasticSearchDeletionPatchTest
{
    /**
     * A fresh directory per test, so the createDirectory calls in run never find an existing
     * entry.
     */
    @TempDir
    Path dir;

    /**
     * Clears the properties so one test's data home never leaks into the next.
     */
    @AfterEach
    void clearProperties()
    {
        System.clearProperty("datastore.data.home");
        System.clearProperty("datastore.stores");
    }

    private void run(String stores) throws Exception
    {
        Files.createDirectory(dir.resolve("elasticsearch"));
        // The file inside makes this folder non-empty, and its name differs in case and suffix
        // from the first folder.
        Files.createFile(Files.createDirectory(dir.resolve("ElasticSearch_old")).resolve("data"));
        Files.createDirectory(dir.resolve("other"));
        // A regular file with an elastic name, which both tests expect to survive.
        Files.createFile(dir.resolve("elasticsearch.yml"));
        System.setProperty("datastore.data.home", dir.toString());
        System.setProperty("datastore.stores", stores);
        new ElasticSearchDeletionPatch(new PatchConfig()).apply();
    }

    @Test
    void deletesElasticFoldersWhenSpatioTemporalIsConfigured() throws Exception
    {
        run("spatioTemporal");
        assertFalse(Files.exists(dir.resolve("elasticsearch")));
        assertFalse(Files.exists(dir.resolve("ElasticSearch_old")));
        assertTrue(Files.isDirectory(dir.resolve("other")));
        assertTrue(Files.isRegularFile(dir.resolve("elasticsearch.yml")));
    }

    @Test
    void deletesNothingWhenSpatioTemporalIsNotConfigured() throws Exception
    {
        run("relational");
        assertTrue(Files.isDirectory(dir.resolve("elasticsearch")));
        assertTrue(Files.exists(dir.resolve("ElasticSearch_old").resolve("data")));
        assertTrue(Files.isDirectory(dir.resolve("other")));
        assertTrue(Files.isRegularFile(dir.resolve("elasticsearch.yml")));
    }
}
