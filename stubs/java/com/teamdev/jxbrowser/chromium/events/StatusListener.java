// Stand-in for a library no registry serves: JavaFX's WebView does its work.
package com.teamdev.jxbrowser.chromium.events;

public interface StatusListener
{
  void onStatusChange(StatusEvent event);

  class StatusEvent
  {
    private final String text;

    public StatusEvent(String text)
    {
      this.text = text;
    }

    public String getText()
    {
      return text;
    }
  }
}
