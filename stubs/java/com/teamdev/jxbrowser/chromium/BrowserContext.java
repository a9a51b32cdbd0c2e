// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.swing.DefaultNetworkDelegate;

import java.io.File;

public class BrowserContext
{
  private static BrowserContext defaultContext;

  private final String dataDir;
  private DefaultNetworkDelegate networkDelegate;

  public BrowserContext(BrowserContextParams params)
  {
    dataDir = params.dataDir;
  }

  public static synchronized BrowserContext defaultContext()
  {
    if (defaultContext == null)
      defaultContext = new BrowserContext(new BrowserContextParams(new File(System.getProperty("java.io.tmpdir"), "browser-data").getPath()));
    return defaultContext;
  }

  public String getDataDir() { return dataDir; }
  public String getIdentifier() { return Integer.toHexString(hashCode()); }
  /** The context is its own network service. */
  public BrowserContext getNetworkService() { return this; }
  public void setNetworkDelegate(DefaultNetworkDelegate delegate) { networkDelegate = delegate; }
  DefaultNetworkDelegate getNetworkDelegate() { return networkDelegate; }
}
