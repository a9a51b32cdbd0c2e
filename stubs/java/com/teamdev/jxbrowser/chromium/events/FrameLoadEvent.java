// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

/** What the load events share; WebView reports the main frame only. */
public class FrameLoadEvent
{
  private final String url;
  private final boolean sameDocument;

  FrameLoadEvent(String url, boolean sameDocument)
  {
    this.url = url;
    this.sameDocument = sameDocument;
  }

  public boolean isMainFrame() { return true; }
  public boolean isSameDocument() { return sameDocument; }
  public String getURL() { return url; }
}
