// Stands in for the data store host's class of the same name; the host program that loads patches is not part of this project.
package com.esri.arcgis.datastore.util;

import java.util.Locale;

public class StringUtil
{
    public enum NormalizationType
    {
        LOWER
    }

    /** Lower-cases the string. */
    public static String normalize(String s, NormalizationType type)
    {
        return s.toLowerCase(Locale.ROOT);
    }
}
