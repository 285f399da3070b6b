// Stands in for the data store host's class of the same name; the host program that loads patches is not part of this project.
package com.esri.arcgis.discovery.nodeagent.impl;

public class StartupLogger
{
    /** Prints the message and the stack trace to stderr. */
    public static void error(String message, Throwable t)
    {
        System.err.println(message);
        t.printStackTrace();
    }
}
