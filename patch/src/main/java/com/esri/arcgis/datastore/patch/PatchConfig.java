package com.esri.arcgis.datastore.patch;

/** Settings the host hands to a patch; the patches here read nothing from it. */
public class PatchConfig
{
}
