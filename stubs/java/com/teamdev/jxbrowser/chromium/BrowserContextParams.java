// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

public class BrowserContextParams
{
  final String dataDir;

  public BrowserContextParams(String dataDir)
  {
    this.dataDir = dataDir;
  }
}
