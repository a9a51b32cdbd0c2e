// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.DownloadItem;

import java.awt.Component;

/** Saves every download to the file the item suggests. */
public class DefaultDownloadHandler implements DownloadHandler
{
  public DefaultDownloadHandler(Component parent)
  {
  }

  @Override public boolean allowDownload(DownloadItem item)
  {
    return true;
  }
}
