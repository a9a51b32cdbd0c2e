// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

public class StartLoadingEvent extends FrameLoadEvent
{
  public StartLoadingEvent(String url, boolean sameDocument)
  {
    super(url, sameDocument);
  }
}
