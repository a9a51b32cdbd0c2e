// Stand-in library, over JavaFX's WebView.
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
  /**
   * Always Other in this stub.
   */
  public LoadType getType() { return LoadType.Other; }
}
