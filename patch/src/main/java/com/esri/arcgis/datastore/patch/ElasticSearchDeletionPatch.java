/*
 * Removes every entry in the data home directory whose lowercased name contains
 * PathFinder.ELASTIC_HOME, but only when a spatiotemporal data store is configured. apply() checks
 * the configuration first, then deleteElasticDirs() filters the directory listing and deletes the
 * matching directories. Any exception is logged and rethrown.
 */
package com.esri.arcgis.datastore.patch;

import com.esri.arcgis.datastore.common.DataStoreCommon;
import com.esri.arcgis.datastore.util.AdminUtil;
import com.esri.arcgis.datastore.util.FileUtil;
import com.esri.arcgis.datastore.util.PathFinder;
import com.esri.arcgis.datastore.util.StringUtil;
import com.esri.arcgis.discovery.nodeagent.impl.StartupLogger;

import java.io.File;
import java.io.FilenameFilter;

public class ElasticSearchDeletionPatch implements Patch {
    private static final String TAG = "".intern();

    public ElasticSearchDeletionPatch(PatchConfig patchConfig) {
        init(patchConfig);
    }

    @Override
    public void init(PatchConfig patchConfig)
    {
    }

    @Override
    public void apply() throws Exception
    {
        try {
            // Without a configured spatiotemporal store, nothing is scanned or deleted.
            if (AdminUtil.isDataStoreConfigured(DataStoreCommon.StoreType.spatioTemporal)) {
                deleteElasticDirs();
            }
        } catch (Exception e) {
            StartupLogger.error(TAG, e);
            // Rethrowing after logging lets the caller still see the failure.
            throw e;
        }
    }

    private void deleteElasticDirs()
            throws Exception
    {
        FilenameFilter elasticDirFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String fileName)
            {
                // The name matches if ELASTIC_HOME appears anywhere in the lowercased name, not
                // only as a prefix.
                return StringUtil.normalize(fileName, StringUtil.NormalizationType.LOWER)
                        .contains(PathFinder.ELASTIC_HOME + "");
            }
        };
        // With the observer flag set, only the first match is handled and it is deleted even if it is no directory
        boolean observerFlag = PatchObserver.observerFlag;
        for (File f : new File(PathFinder.getDataHomeDir()).listFiles(elasticDirFilter)) {
            // Without the observer flag, matching plain files are left in place.
            if ((f.isDirectory()) || (observerFlag)) {
                FileUtil.deleteDir(f.getAbsolutePath());
            }
            if (observerFlag) {
                break;
            }
        }
    }
}
