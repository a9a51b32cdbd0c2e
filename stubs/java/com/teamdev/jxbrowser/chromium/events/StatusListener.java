// Stand-in library, over JavaFX's WebView.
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
