package com.esri.example;

import com.esri.arcgis.datastore.patch.ElasticSearchDeletionPatch;
import com.esri.arcgis.datastore.patch.PatchConfig;

/** Plays the host's part: hands the patch a config and applies it. */
public class PatchExample
{
    public static void main(String[] args) throws Exception
    {
        new ElasticSearchDeletionPatch(new PatchConfig()).apply();
    }
}
