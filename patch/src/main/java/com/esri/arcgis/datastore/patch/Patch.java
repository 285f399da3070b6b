package com.esri.arcgis.datastore.patch;

public abstract interface Patch
{
  public abstract void init(PatchConfig patchConfig);

  public abstract void apply()
    throws Exception;
}
