// Stands in for the data store host's class of the same name; the host program that loads patches is not part of this project.
package com.esri.arcgis.datastore.common;

public class DataStoreCommon
{
    public enum StoreType
    {
        spatioTemporal
    }
}
