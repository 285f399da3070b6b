// Stands in for the data store host's class of the same name; the host program that loads patches is not part of this project.
package com.esri.arcgis.datastore.util;

import com.esri.arcgis.datastore.common.DataStoreCommon;

import java.util.Arrays;

public class AdminUtil
{
    /** True when the store type's name is among the comma-separated names in system property datastore.stores. */
    public static boolean isDataStoreConfigured(DataStoreCommon.StoreType storeType)
    {
        return Arrays.asList(System.getProperty("datastore.stores", "").split(",")).contains(storeType.name());
    }
}
