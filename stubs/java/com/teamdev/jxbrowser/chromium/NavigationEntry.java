// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

public class NavigationEntry
{
  private final String url;

  NavigationEntry(String url)
  {
    this.url = url;
  }

  public String getURL() { return url; }
  public String getOriginalURL() { return url; }
}
