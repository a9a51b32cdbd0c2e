// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

public class LoadParams
{
  public enum LoadType { Other }

  private final String url;

  LoadParams(String url)
  {
    this.url = url;
  }

  public String getURL() { return url; }
  public LoadType getType() { return LoadType.Other; }
}
