// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

public class ProductInfo
{
  /** The version of the engine in use. */
  public static String getVersion()
  {
    return System.getProperty("javafx.runtime.version");
  }
}
