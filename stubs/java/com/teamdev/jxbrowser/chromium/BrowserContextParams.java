// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

public class BrowserContextParams
{
  final String dataDir;

  public BrowserContextParams(String dataDir)
  {
    this.dataDir = dataDir;
  }
}
