// Stand-in library, over JavaFX's WebView.
package com.teamdev.jxbrowser.chromium.events;

public class FinishLoadingEvent extends FrameLoadEvent
{
  public FinishLoadingEvent(String url)
  {
    super(url, false);
  }
}
