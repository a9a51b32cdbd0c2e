// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.swing.DefaultNetworkDelegate;

public class NetworkService
{
  private DefaultNetworkDelegate delegate;

  public void setNetworkDelegate(DefaultNetworkDelegate delegate) { this.delegate = delegate; }
  DefaultNetworkDelegate getNetworkDelegate() { return delegate; }
}
