// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium;

public interface DownloadHandler
{
  boolean allowDownload(DownloadItem item);
}
