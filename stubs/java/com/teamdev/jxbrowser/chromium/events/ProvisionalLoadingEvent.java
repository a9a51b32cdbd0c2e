// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

public class ProvisionalLoadingEvent extends FrameLoadEvent
{
  public ProvisionalLoadingEvent(String url, boolean sameDocument)
  {
    super(url, sameDocument);
  }
}
