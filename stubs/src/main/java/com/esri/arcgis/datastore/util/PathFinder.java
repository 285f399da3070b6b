// Stands in for the data store host's class of the same name; the host program that loads patches is not part of this project.
package com.esri.arcgis.datastore.util;

public class PathFinder
{
    public static final String ELASTIC_HOME = "elasticsearch";

    /** The data home folder, from system property datastore.data.home. */
    public static String getDataHomeDir()
    {
        return System.getProperty("datastore.data.home");
    }
}
