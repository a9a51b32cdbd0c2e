// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

import java.io.File;

public class BrowserContext
{
  private static BrowserContext defaultContext;

  private final String dataDir;
  private final NetworkService networkService = new NetworkService();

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
  public NetworkService getNetworkService() { return networkService; }
}
