// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;

public class DefaultNetworkDelegate
{
  /** Called with the engine's headers before its loads; what it leaves in them is sent. */
  public void onBeforeSendHeaders(BeforeSendHeadersParams params)
  {
  }
}
