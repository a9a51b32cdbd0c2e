// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;

public class DefaultNetworkDelegate
{
  /** Called with the engine's headers before its loads; what it leaves in them is sent. */
  public void onBeforeSendHeaders(BeforeSendHeadersParams params)
  {
  }
}
