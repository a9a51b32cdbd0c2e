// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

public class NavigationEntry
{
  private final String url;

  NavigationEntry(String url)
  {
    this.url = url;
  }

  public String getURL() { return url; }
  /**
   * Same as getURL here.
   */
  public String getOriginalURL() { return url; }
}
