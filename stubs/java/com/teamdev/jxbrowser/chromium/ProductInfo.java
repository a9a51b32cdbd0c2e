// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

public class ProductInfo
{
  /** The version of the engine in use. */
  public static String getVersion()
  {
    return System.getProperty("javafx.runtime.version");
  }
}
