package com.esri.arcgis.datastore.patch;

/** Flag read by ElasticSearchDeletionPatch; nothing here sets it. */
public class PatchObserver
{
    public static boolean observerFlag;
}
