// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.events;

public class StartLoadingEvent extends FrameLoadEvent
{
  public StartLoadingEvent(String url, boolean sameDocument)
  {
    super(url, sameDocument);
  }
}
