/*
 * Contract for a patch: init receives its configuration, and apply performs the patch.
 */
package com.esri.arcgis.datastore.patch;

public interface Patch
{
  void init(PatchConfig patchConfig);

  void apply()
    throws Exception;
}
